/*
 * Holds the licence decision in memory and writes the last answer and its expiry into the
 * preferences store, so the decision survives a restart. The constructor reloads both values;
 * addResponse then updates them, and hasRetries reads them.
 */
package com.aldato.android.armored_lib.recursos;

import android.content.Context;

/**
 * Decides access from the last answer of the licensing service, kept encoded in the preferences
 * "licencia". A LICENSED answer grants access for VALIDITY_MS; a RETRY answer (service not
 * reached) keeps the access a licensed answer still grants; NOT_LICENSED ends it. Answers are
 * written to storage only while in flight is set (setInFlight), others only change the current
 * decision. Access is granted only to the mode the policy was built with.
 */
public final class LicensePolicy implements Policy {

	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final long VALIDITY_MS = 24L * 60L * 60L * 1000L;

	private final SecurePreferences preferences;
	private final int mode;
	private boolean inFlight;
	private LicenseResponse lastResponse;
	private long validUntil;

	public LicensePolicy(Context context, DeviceObfuscator obfuscator, int mode) {
		this.preferences = new SecurePreferences(context.getSharedPreferences("licencia", Context.MODE_PRIVATE), obfuscator);
		this.mode = mode;
		// With nothing stored, the policy starts from RETRY and a validUntil of 0, so hasRetries
		// stays false until a LICENSED answer arrives.
		this.lastResponse = LicenseResponse.valueOf(preferences.getDecrypted("lastResponse", LicenseResponse.RETRY.toString()));
		try {
			this.validUntil = Long.parseLong(preferences.getDecrypted("validUntil", "0"));
		} catch (NumberFormatException e) {
			// An unreadable stored expiry counts as already expired.
			this.validUntil = 0L;
		}
	}

	public void setInFlight(boolean inFlight) {
		this.inFlight = inFlight;
	}

	/**
	 * data may be null (an answer that never came is a RETRY).
	 */
	public void addResponse(LicenseResponse response, ResponseData data) {
		// A RETRY answer leaves validUntil untouched, so any access left over from an earlier
		// LICENSED answer runs until that answer's expiry.
		if (response == LicenseResponse.LICENSED)
			validUntil = System.currentTimeMillis() + VALIDITY_MS;
		else if (response == LicenseResponse.NOT_LICENSED)
			validUntil = 0L;
		lastResponse = response;
		// Both values are put before the single commit, so they are stored together.
		preferences.putEncrypted("lastResponse", response.toString());
		preferences.putEncrypted("validUntil", Long.toString(validUntil));
		preferences.commit(inFlight);
	}

	public boolean hasRetries(int mode) {
		// For example, after a LICENSED answer at time t, a call at t + 25 h returns false because
		// the window is only 24 h.
		return mode == this.mode && lastResponse != LicenseResponse.NOT_LICENSED
				&& System.currentTimeMillis() <= validUntil;
	}
}
