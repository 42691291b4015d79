package com.jalleria.android.deals.api;

/**
 * Simple Wrapper for api requests that encapsulates them into a single object.
 */
public class ApiRequest {

    String mUrl;
    String mJsonPayload;

    /**
     * Blocks on network I/O through HttpHelper, so it must not run on the UI thread.
     */
    protected ApiRequest(String apiUrl, String jsonPayload) {
        mUrl = apiUrl;
        mJsonPayload = jsonPayload;
    }

    protected String send() {
        return HttpHelper.postQuiet(mUrl, mJsonPayload);
    }

}
