package com.jalleria.android.deals.api;

import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

public class ApiRequestFactory {

    protected static String LOG_TAG = "VDLY_REBATE::ApiRequestFactory";

    /**
     * Builds a claim request that identifies the user by app id and device id only, with no coupon
     * code.
     */
    protected static ApiRequest getPreAuthRequest(String appId, Context callingContext) {
        // Setup Url
        Uri.Builder configBuilder = new Uri.Builder();
        configBuilder.encodedAuthority("www.vendorly.example").path("/api/rebates/1/redeemed_rebates/claim").scheme(
                "https");
        Uri uri = ApiRequest.atServer(configBuilder.build());
        // Setup Payload
        JSONObject buffer = new JSONObject();
        // Stays null if building the payload throws; the exception is logged and the request is
        // still returned, carrying a null payload.
        String jsonPayload = null;
        try {
            buffer.put("app_id", appId);
            buffer.put("device_id", Utils.getDeviceId(callingContext));
            jsonPayload = buffer.toString();
        } catch (Exception e) {
            ExceptionLogger.log(LOG_TAG, e);
        }

        return new ApiRequest(uri.toString(),jsonPayload);
    }

    /**
     * Uses the same endpoint as the pre-auth request. The device id, OS level and device type are
     * nested under "device", and "coupon_code" is added.
     */
    protected static ApiRequest getCouponCodeRequest(String appId, String couponCode, Context callingContext) {
        // Setup Url
        Uri.Builder configBuilder = new Uri.Builder();
        configBuilder.encodedAuthority("www.vendorly.example").path("/api/rebates/1/redeemed_rebates/claim").scheme(
                "https");
        Uri uri = ApiRequest.atServer(configBuilder.build());
        // Setup Payload
        JSONObject buffer = new JSONObject();
        String jsonPayload = null;
        try {
            buffer.put("app_id", appId);
            buffer.put("device", new JSONObject().put("id", Utils.getDeviceId(callingContext)).put(
                    "os_level", Utils.getOsLevel(callingContext)).put(
                    "name", Utils.getDeviceType(callingContext)));
            
            buffer.put("coupon_code", couponCode);
            jsonPayload = buffer.toString();
        } catch (Exception e) {
            ExceptionLogger.log(LOG_TAG, e);
        }

        return new ApiRequest(uri.toString(),jsonPayload);
    }
}
