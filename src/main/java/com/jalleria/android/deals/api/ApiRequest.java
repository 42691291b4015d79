package com.jalleria.android.deals.api;

import android.net.Uri;

/**
 * Simple Wrapper for api requests that encapsulates them into a single object.
 */
public class ApiRequest {

    String mUrl;
    String mJsonPayload;

    protected ApiRequest(String apiUrl, String jsonPayload) {
        mUrl = apiUrl;
        mJsonPayload = jsonPayload;
    }

    /**
     * Blocks on network I/O through HttpHelper, so it must not run on the UI thread.
     */
    protected String send() {
        return HttpHelper.postQuiet(mUrl, mJsonPayload);
    }

    /**
     * System property naming the server of every request as a base such as
     * "http://127.0.0.1:8080". Unset, each request goes to the https host its builder names.
     */
    public static final String SERVER_PROPERTY = "jalleria.deals.server";

    /**
     * Takes the scheme and authority from SERVER_PROPERTY when it is set; the path stays.
     */
    protected static Uri atServer(Uri uri) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null)
            return uri;
        Uri base = Uri.parse(server);
        return uri.buildUpon().scheme(base.getScheme()).encodedAuthority(base.getEncodedAuthority()).build();
    }

}
