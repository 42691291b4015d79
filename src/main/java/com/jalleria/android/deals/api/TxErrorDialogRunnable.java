/*
 * Shows the transaction error dialog with Retry and Cancel buttons that share one
 * RetryDialogClickListener, so any difference between them rests on the which argument it
 * receives.
 */
package com.jalleria.android.deals.api;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class TxErrorDialogRunnable implements Runnable {
    public final void run() {
        AlertDialog retry = DialogFactory.getTXErrorDialog(JalleRiaDealsController.sContext);

        DialogInterface.OnClickListener retryOnClickListener = new RetryDialogClickListener(this);

        retry.setButton(DialogInterface.BUTTON_POSITIVE, "Retry", retryOnClickListener);
        retry.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", retryOnClickListener);
        retry.show();
    }
}
