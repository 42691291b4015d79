package com.jalleria.android.deals.api;

import android.util.Log;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpHelper {

    private static final String LOG_TAG = "VDLY_REBATE::HttpHelper";

    /**
     * Post to url with jsonPayload. Not for use on UI thread.
     * 
     * @return The contents of the requested URL.
     * @param url Entire requested url string with query information.
     * @param jsonPayload The data to send to the server
     */
    protected static String postQuiet(String url, String jsonPayload) {
        // Never throws. Every failure is logged and turned into "", so callers cannot tell an
        // empty body from a failed request.
        String tempRes;
        Log.d(LOG_TAG, "Sending post to : " + url);
        // A new client is created on every call, so connections are not reused.
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);
        httppost.setHeader("User-Agent", "Vendorly Rebate API Version:0.1");
        httppost.setHeader("Content-Type", "application/json");
        try {
            // If the payload cannot be encoded, the POST is sent without a body.
            httppost.setEntity(new StringEntity(jsonPayload, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            ExceptionLogger.log(LOG_TAG, e);
        }
        HttpResponse response = null;
        try {
            response = httpclient.execute(httppost);
        } catch (Exception e) {
            ExceptionLogger.log(LOG_TAG, e);
            return "";
        }
        HttpEntity entity = null;
        InputStream instream = null;
        try {
            entity = response.getEntity();
            if (entity != null) {
                instream = entity.getContent();
                // IOUtils.toString(InputStream) decodes the body with the platform default
                // charset.
                tempRes = IOUtils.toString(instream);
            } else {
                tempRes = "";
            }
        } catch (Exception e) {
            ExceptionLogger.log(LOG_TAG, e);
            tempRes = "";
        } finally {
            // Closed in finally, so the stream is released even when reading fails.
            if (instream != null) {
                IOUtils.closeQuietly(instream);
            }
        }
        return tempRes;
    }

}
