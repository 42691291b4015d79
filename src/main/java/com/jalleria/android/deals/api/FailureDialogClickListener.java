/*
 * Turns the failure dialog's button choice into the controller's next step, then notifies the
 * controller.
 */
package com.jalleria.android.deals.api;

import android.content.DialogInterface;

final class FailureDialogClickListener implements DialogInterface.OnClickListener {
	FailureDialogClickListener( FailureDialogRunnable r ) {
		failureRunnable = r;
	}

	@Override
	public final void onClick( DialogInterface dialog, int which ) {
		// The positive button ("Edit Coupon Code" in FailureDialogRunnable) means RETRY; any other
		// button, the negative one included, means EXIT.
		if( which == DialogInterface.BUTTON_POSITIVE ) {
			JalleRiaDealsController.sNextStep = JalleRiaDealsController.Step.RETRY;
		} else {
			JalleRiaDealsController.sNextStep = JalleRiaDealsController.Step.EXIT;
		}
		// Runs after sNextStep is assigned, so the controller sees the chosen step when it
		// continues.
		JalleRiaDealsController.controllerNotify();
	}
	
	private FailureDialogRunnable failureRunnable;

}
