/*
 * Holds the constants the API classes use: the server authority, host and request paths, the
 * user-agent string, a pattern for the already-claimed message, and the titles and texts of each
 * dialog.
 */
package com.jalleria.android.deals.api;

public class Strings {
	// ***********************************************************************
    //         APIRequest specific
    // ***********************************************************************
	protected static final String ASHQ_AUTHORITY = "www.dealhub.example";
	protected static final String ASHQ_PORT = "80";
	protected static final String ASHQ_HOST = "www.dealhub.example";
	/**
	 * The pre-authorization and coupon-code requests use the same claim path.
	 */
	protected static final String ASHQ_PRE_AUTH_PATH = "/api/rebates/1/redeemed_rebates/claim";
	protected static final String ASHQ_COUPON_CODE_PATH = "/api/rebates/1/redeemed_rebates/claim";
	/**
	 * ShareRequest.Builder.build joins this path to ASHQ_AUTHORITY under the https scheme.
	 */
	protected static final String ASHQ_SHARE_PATH = "/api/share/1/deliver";
	protected static final String USER_AGENT = "DealHub Rebate API Version:0.1";
	
	// ***********************************************************************
    //         Error handler specific
    // ***********************************************************************
	protected static final String ALREADY_TAKEN_REGEX = "This Deal has already been claimed\\.";

	// ***********************************************************************
    //         DialogFactory specific
    // ***********************************************************************
	// Dialog Strings
	// 1. Enter Coupon Code
	protected static final String ENTER_CODE_TITLE  = "Enter Deal Code";
	/**
	 * The embedded newline puts the link on its own line in the dialog.
	 */
	protected static final String ENTER_CODE_MESSAGE  = "Please enter your personal Deal Code.  "
			+ "Learn more at: \nhttp://dealhub.example/deals";
	
	// 2. Silent Authorization
	protected static final String SILENT_TITLE = "DealHub Deals";
	protected static final String SILENT_MESSAGE = 
			"If we've authorized your device before, we don't need your deal code.";
	
	// 3. Entry Accepted
	protected static final String SUCCESS_TITLE = "Code Accepted";
	/**
	 * ShareDialog uses this text and the hint below as the prompt above its contact search field
	 * and as the hint inside it.
	 */
	protected static final String SUCCESS_SHARE_MESSAGE = "Share this deal with a friend:";
	protected static final String SUCCESS_SHARE_HINT = "Type a contact's name...";
	
	// 4. COMMON 
	protected static final String FAILURE_TITLE = "Code Error";
	protected static final String TX_ERROR_TITLE = "Error";
	protected static final String TX_ERROR_MESSAGE = "Your phone couldn't connect to the server, "
			+ "please retry later.";
	protected static final String SUBMIT_TITLE = "Authorizing...";
	protected static final String SUBMIT_TEXT = "We're attempting to authorize your deal code, hang tight.";
}
