package com.jalleria.android.deals.api;

import android.net.Uri;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ShareRequest wraps an HTTP request to the deals server with the correct URL and payload
 * to enable sharing of the client's app with a contact.
 */
public class ShareRequest extends ApiRequest {
    
    /**
     * Instances come only from getBuilder(). The superclass receives null for both the URL and
     * the payload.
     */
    private ShareRequest(String url, String jsonPayload) {
        super(url, jsonPayload);
    }

    /**
     * The ShareRequest.Builder is used to create and manage the configuration parameters for a
     * request to the deals server to enable the sharing of the deal app with a contact.
     */
    public static class Builder {
        /**
         * Creates a builder for the given request.
         * @param request The ShareRequest to build.
         */
        protected Builder(ShareRequest request) {
            // The share list always ends up as an empty list, so addShare never sees null.
            this.request = request;
            mDeviceId = null;
            mUrlOrAppId = null;
            mUserId = null;
            mShares = null;
            
            mShares = new LinkedList<Map<String, String>>();
        }
        
        protected Builder setDeviceId(String deviceId) {
            mDeviceId = deviceId;
            return this;
        }
        
        protected Builder setUserId(String userId) {
            mUserId = userId;
            return this;
        }
        
        protected Builder setUrlOrAppId(String urlOrAppId) {
            mUrlOrAppId = urlOrAppId;
            return this;
        }
        
        /**
         * Each share is stored as a map keyed content, type, name and endpoint. build() reads it
         * back by the same keys, so the two must stay in step.
         */
        protected Builder addShare(String share_type, String share_endpoint,
                                   String share_recepient_name, String share_message) {
            HashMap<String, String> map = new HashMap<String, String>(8);
            map.put("content", share_message);
            map.put("type", share_type);
            map.put("name", share_recepient_name);
            map.put("endpoint", share_endpoint);
            mShares.add(map);
            return this;
        }
        
        /**
         * org.json drops a key put with a null value, so any id left unset is missing from the
         * payload. ShareTask never sets the user id, so encrypted_user_id never appears.
         */
        protected ShareRequest build() {
            JSONObject jsonPayload = new JSONObject();
            try {
                jsonPayload.put("device_id", mDeviceId);
                jsonPayload.put("encrypted_user_id", mUserId);
                jsonPayload.put("app_id", mUrlOrAppId);
                
                jsonPayload.put("latest_app_deal", true);
                JSONArray sharesArray = new JSONArray(); 
                JSONObject jsonShare;                
                
                // Cast needed because mShares is declared as a raw List.
                for (Map<String, String> iterShare : (List<Map<String, String>>) mShares ){
                    jsonShare = new JSONObject();
                    
                    jsonShare.put("type", iterShare.get("type"))
                        .put("content", iterShare.get("content"))
                        .put("name", iterShare.get("name"))
                        .put("endpoint", iterShare.get("endpoint"));
                    sharesArray.put(jsonShare);
                }
                jsonPayload.put("shares", sharesArray);
                
                
            } catch (Exception e) {
                // On a JSON error the partly filled payload is still serialized and used, possibly
                // without "shares".
                ExceptionLogger.log(LOG_TAG, e);
            }
            // Writes into the one wrapped request, so calling build() again overwrites its payload
            // and URL.
            request.mJsonPayload = jsonPayload.toString();
            
            Uri.Builder builder = new Uri.Builder();
            request.mUrl = atServer(builder.scheme("https")
                .encodedAuthority(Strings.ASHQ_AUTHORITY)
                .path(Strings.ASHQ_SHARE_PATH)
                .build())
                .toString();            
            return request;
        }
        
        private String mDeviceId;
        private String mUrlOrAppId;
        private String mUserId;
        private List mShares;
        final ShareRequest request;
    } 
    
    /**
     * Creates a Builder for a new, empty share request.
     * 
     * @return A Builder wrapping the new request.
     */
    protected static Builder getBuilder() {
        // Set up the class instance
            ShareRequest request = new ShareRequest(null, null);
        // The builder holds the only reference to this request until build() returns it.
        return new Builder(request);
    }
    private static final String LOG_TAG = "ASHQ_REBATE::ShareRequest";
}
