/*
 * Cancel handler for the EULA dialog. It finishes the activity given at construction, so closing
 * the dialog without making a choice ends that screen.
 */
package com.aldato.android.armored_lib.recursos;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Cancelling the EULA dialog (Back) quits the game, as refusing does.
 */
final class EulaCancelListener implements DialogInterface.OnCancelListener {

	private final Activity activity;

	EulaCancelListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
