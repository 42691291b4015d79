/*
 * Dialog button handler whose only action is to cancel its own dialog; the stored GameActivity is
 * never read.
 */
package com.aldato.android.armoreddefense.game;

import android.content.DialogInterface;

final class CancelDialogListener 
implements DialogInterface.OnClickListener {

	private GameActivity activity;

	
	CancelDialogListener (GameActivity actividad) {
		activity = actividad;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
	
}
