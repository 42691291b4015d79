/*
 * Declares the three license outcomes that the response handler records: LICENSED, NOT_LICENSED
 * and RETRY.
 */
package com.aldato.android.armored_lib.recursos;

//POLICY
public interface Policy {
	
	//LicenseResponse
	enum LicenseResponse {
        LICENSED,
        NOT_LICENSED,
        RETRY
    }
}
