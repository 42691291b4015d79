/*
 * Turns licence-check answers into two shared GameGlobals values: bonusActive, and a frameCount
 * counter that each error increases and each success clears.
 */
package com.aldato.android.armored_lib.recursos;

/**
 * Receives the answer of each licence check. The flags it sets decide whether the menus ask
 * again (DetailMenu.habilitaTodo): access granted with the mode this callback was built with
 * stops further checks, a refusal or an error asks for another check.
 */
public final class LicenseCallback implements LicenseCheckerCallback {

	private final int mode;

	public LicenseCallback(int mode) {
		this.mode = mode;
	}

	@Override
	public void onSuccess(int mode) {
		// A success reported for a different mode turns the bonus off instead of counting as an
		// error.
		GameGlobals.bonusActive = (mode == this.mode);
		GameGlobals.frameCount = 0;
	}

	@Override
	public void onFailure() {
		GameGlobals.bonusActive = false;
	}

	@Override
	public void onError(int mode) {
		GameGlobals.frameCount++;
	}
}
