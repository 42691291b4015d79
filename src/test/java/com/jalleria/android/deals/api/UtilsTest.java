package com.jalleria.android.deals.api;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void serverRepliesThatAreNoObjectBecomeEmptyObjects() throws Exception {
        assertEquals("ok", Utils.strToJSONObject("{\"status\":\"ok\"}").getString("status"));
        assertEquals(0, Utils.strToJSONObject("[1,2]").length());
        assertEquals(0, Utils.strToJSONObject("{broken").length());
        JSONObject empty = Utils.strToJSONObject("");
        assertEquals(0, empty.length());
    }
}
