/*
 * Runs an in-process HTTP server with one context, so every request reaches handle, which parses
 * the body as JSON and picks claim, preAuthorize or share by method and path. Those three methods
 * and the two getters are synchronized on the server object, because the server's dispatcher
 * thread writes mClaims and mShares while a test thread reads them; the getters hand back copies.
 * A code can be claimed only once in total, and a pre-authorisation always answers with status
 * error, its message alone telling whether that app and device already hold a claim.
 */
package com.jalleria.android.deals.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the rebate/share server that com.jalleria.android.deals.api talks to
 * (www.vendorly.example for claims, www.dealhub.example for shares), served over plain HTTP on
 * 127.0.0.1 at an ephemeral port. Point the library at it with the system property
 * ApiRequest.SERVER_PROPERTY set to getAddress().
 *
 * POST /api/rebates/1/redeemed_rebates/claim
 *   with "coupon_code": a claim. The code must be one this server was started with and not yet
 *   claimed; a good one is recorded with the app id and device id.
 *   without it: a pre-authorisation, answered from the recorded claims of that app and device.
 * POST /api/share/1/deliver: every entry of "shares" is recorded with the app id and device id.
 * Replies are {"status": "success"|"error"|"ok", "message": ...}, as the library reads them.
 */
public class DealsServer {

	/** The message the library takes, on a pre-authorisation, as "this device has its deal". */
	public static final String ALREADY_CLAIMED = "This Deal has already been claimed.";
	public static final String CLAIM_PATH = "/api/rebates/1/redeemed_rebates/claim";
	public static final String SHARE_PATH = "/api/share/1/deliver";

	private final HttpServer mServer;
	private final Set<String> mCodes;
	private final List<JSONObject> mClaims = new ArrayList<JSONObject>();
	private final List<JSONObject> mShares = new ArrayList<JSONObject>();

	/** Starts serving at once; codes are the deal codes that may be claimed, each once. */
	public DealsServer(String... codes) throws IOException {
		mCodes = new HashSet<String>(Arrays.asList(codes));
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	/** The base for ApiRequest.SERVER_PROPERTY, e.g. "http://127.0.0.1:40123". */
	public String getAddress() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	/** Each claim: app_id, device_id (absent when the device sent none), coupon_code. */
	public synchronized List<JSONObject> getClaims() {
		return new ArrayList<JSONObject>(mClaims);
	}

	/** Each share as the library sent it (type, name, endpoint, content), plus app_id and device_id. */
	public synchronized List<JSONObject> getShares() {
		return new ArrayList<JSONObject>(mShares);
	}

	private void handle(HttpExchange exchange) throws IOException {
		int code = 200;
		JSONObject reply;
		try (InputStream in = exchange.getRequestBody()) {
			// The library sends its JSON as UTF-8.
			JSONObject request = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			String path = exchange.getRequestURI().getPath();
			if (!"POST".equals(exchange.getRequestMethod())) {
				code = 405;
				reply = reply("error", "Only POST is served.");
			} else if (CLAIM_PATH.equals(path)) {
				reply = request.has("coupon_code") ? claim(request) : preAuthorize(request);
			} else if (SHARE_PATH.equals(path)) {
				reply = share(request);
			} else {
				code = 404;
				reply = reply("error", "No such API.");
			}
		} catch (JSONException e) {
			code = 400;
			reply = reply("error", "The request is not the JSON this API takes.");
		}
		// Replies stay ASCII: the library decodes them with the platform charset.
		byte[] body = reply.toString().getBytes(StandardCharsets.US_ASCII);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized JSONObject preAuthorize(JSONObject request) {
		String appId = request.optString("app_id", null);
		String deviceId = request.optString("device_id", null);
		for (JSONObject claim : mClaims) {
			if (deviceId != null && deviceId.equals(claim.optString("device_id", null))
					&& Objects.equals(appId, claim.optString("app_id", null)))
				return reply("error", ALREADY_CLAIMED);
		}
		return reply("error", "No deal has been claimed on this device yet.");
	}

	private synchronized JSONObject claim(JSONObject request) {
		String couponCode = request.optString("coupon_code");
		if (!mCodes.contains(couponCode))
			return reply("error", couponCode.isEmpty() ? "Please enter your deal code." : "Unknown deal code.");
		for (JSONObject claim : mClaims) {
			if (couponCode.equals(claim.optString("coupon_code")))
				return reply("error", ALREADY_CLAIMED);
		}
		JSONObject device = request.optJSONObject("device");
		mClaims.add(object("app_id", request.opt("app_id"), "device_id", device == null ? null : device.opt("id"),
				"coupon_code", couponCode));
		return reply("success", "Your deal is unlocked. Thanks!");
	}

	private synchronized JSONObject share(JSONObject request) throws JSONException {
		JSONArray shares = request.getJSONArray("shares");
		int count = shares.length();
		for (int i = 0; i < count; i++) {
			JSONObject share = shares.getJSONObject(i);
			mShares.add(object("app_id", request.opt("app_id"), "device_id", request.opt("device_id"),
					"type", share.opt("type"), "name", share.opt("name"), "endpoint", share.opt("endpoint"),
					"content", share.opt("content")));
		}
		return reply("ok", count + " share(s) delivered.");
	}

	private static JSONObject reply(String status, String message) {
		return object("status", status, "message", message);
	}

	/** Pairs of key and value; a null value leaves the key out. */
	private static JSONObject object(Object... pairs) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < pairs.length; i += 2)
				o.put((String) pairs[i], pairs[i + 1]);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}
}
