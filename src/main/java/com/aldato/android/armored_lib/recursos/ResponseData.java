/*
 * Plain holder: every field is public and mutable, and nothing here checks or fills them.
 */
package com.aldato.android.armored_lib.recursos;

/**
 * Fields of a signed licence reply, as LicenseResponseHandler parses them.
 */
public final class ResponseData {
	public String signature;
	public int responseCode;
	public int nonce;
	public String packageName;
	public String versionName;
	public String userToken;
	public long timestamp;
}
