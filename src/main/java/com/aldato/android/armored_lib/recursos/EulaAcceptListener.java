/*
 * Click handler for the EULA dialog's accept button. It stores eula.accepted as true with a
 * synchronous commit, so the flag is on disk before the dialog is dismissed.
 */
package com.aldato.android.armored_lib.recursos;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Accepting the EULA stores it, so the dialog is not shown again.
 */
final class EulaAcceptListener implements DialogInterface.OnClickListener {

	private final SharedPreferences prefs;

	EulaAcceptListener(SharedPreferences prefs, Activity activity) {
		this.prefs = prefs;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		prefs.edit().putBoolean("eula.accepted", true).commit();
		dialog.dismiss();
	}
}
