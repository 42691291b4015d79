/*
 * A thin wrapper over android.util.Base64 that turns its unchecked IllegalArgumentException into
 * the checked Base64DecoderException, so callers have to handle bad input.
 */
package com.aldato.android.armored_lib.recursos;

/**
 * Base64 for the licence classes, on top of android.util.Base64 (standard alphabet).
 */
public final class Base64 {

	public static byte[] decode(String text) throws Base64DecoderException {
		try {
			return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}

	public static String encode(byte[] data) {
		// NO_WRAP keeps the output on one line with no line breaks, so it can be stored as a
		// single value.
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
