/*
 * Reacts to a dialog being cancelled by notifying the controller, so the controller can move on.
 */
package com.jalleria.android.deals.api;

import android.content.DialogInterface;

final class CancelNotifyListener implements DialogInterface.OnCancelListener {
	
	CancelNotifyListener( ShareDialogLauncher l ) {
		owner = l;
	}
	
	@Override
	public final void onCancel( DialogInterface dialog ) {
		JalleRiaDealsController.controllerNotify();
	}

	private ShareDialogLauncher owner;
}
