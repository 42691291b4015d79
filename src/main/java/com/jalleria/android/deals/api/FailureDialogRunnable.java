/*
 * Builds and shows the failure dialog with the server's response message, and gives it retry and
 * cancel buttons that share one click listener.
 */
package com.jalleria.android.deals.api;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class FailureDialogRunnable implements Runnable {
	@Override
	public final void run() {
		AlertDialog adlg = DialogFactory.getFailureDialog(
				JalleRiaDealsController.sContext, JalleRiaDealsController.sResponseMessage);
		FailureDialogClickListener clickhandler = new FailureDialogClickListener(this);

        // FailureDialogClickListener maps BUTTON_POSITIVE to RETRY and every other button to EXIT.
        adlg.setButton(DialogInterface.BUTTON_POSITIVE, "Edit Coupon Code",
        		clickhandler);
        adlg.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                clickhandler);
        adlg.show();
	}
	
}
