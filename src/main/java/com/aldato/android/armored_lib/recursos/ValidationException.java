/*
 * Checked exception that StringCipher.decrypt declares for encrypted text that fails validation;
 * it carries an optional message.
 */
package com.aldato.android.armored_lib.recursos;

public class ValidationException extends Exception {
	private static final long serialVersionUID = 1L;

	public ValidationException() {
		super();
	}

	public ValidationException(String description) {
		super(description);
	}
}
