package com.jalleria.android.deals.api;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Utils {

    private static String LOG_TAG = "ASHQ_REBATE::Utils";
    
    /**
     * An internal method that creates a JSONObject from a string.
     * @param jsonString The json object in string form
     * @return A new JSONObject when successful or an empty object if parsing fails.
     */
    protected static JSONObject strToJSONObject(String jsonString) {
        // Never returns null. Parse errors and non-object JSON, such as an array, both yield an
        // empty object.
        JSONObject jsonObject;
        try {
            jsonObject = (JSONObject)new JSONTokener(jsonString).nextValue();
        } catch (JSONException e) {
            ExceptionLogger.log(LOG_TAG, e);
            return new JSONObject();
        } catch (ClassCastException e) {
            ExceptionLogger.log(LOG_TAG, e);
            return new JSONObject();
        }
        
        // If we're unhappy with what we got, just return a new, empty JSON object
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        
        return jsonObject;
    }

    /**
     * Gets a unique identifier for the client's device.
     * @param context The context from whence to retrieve the ID.
     * 
     * @return The device ID if it can be retrieved.
     */
    protected static String getDeviceId(Context context) {
        // Reads ANDROID_ID through the application context rather than the given one.
        return Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
    
    public static String getDeviceType(Context context) {
        return Build.DEVICE;
    }
    
    public static int getOsLevel(Context context) {
        return Build.VERSION.SDK_INT;
    }
}
