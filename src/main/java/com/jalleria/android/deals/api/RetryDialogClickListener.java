package com.jalleria.android.deals.api;

import android.content.DialogInterface;

final class RetryDialogClickListener implements DialogInterface.OnClickListener {
	
	RetryDialogClickListener(TxErrorDialogRunnable r) {
		owner = r;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Now just set the appropriate next step and notify the controller thread
		// to continue
		if(which == DialogInterface.BUTTON_POSITIVE) {
			// Positive means retry and any other button means exit. Set this before notifying,
			// since the controller reads it on waking.
			JalleRiaDealsController.sNextStep =
				JalleRiaDealsController.Step.RETRY;
		}
		else {
			JalleRiaDealsController.sNextStep =
				JalleRiaDealsController.Step.EXIT;
		}
		JalleRiaDealsController.controllerNotify();
	}
	
	private TxErrorDialogRunnable owner;
}
