/*
 * Click handler for the EULA dialog's refuse button. It finishes the activity given at
 * construction and writes nothing to the preferences.
 */
package com.aldato.android.armored_lib.recursos;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Refusing the EULA quits the game.
 */
final class EulaRefuseListener implements DialogInterface.OnClickListener {

	private final Activity activity;

	EulaRefuseListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
