/*
 * Dialog button handler that only cancels the dialog it is attached to; its GameActivity field is
 * never read.
 */
package com.aldato.android.armoreddefense.game;

import android.content.DialogInterface;

final class CancelDialogListener2 
implements DialogInterface.OnClickListener {

	private GameActivity activity;

	
	CancelDialogListener2 (GameActivity actividad) {
		activity = actividad;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
	
}
