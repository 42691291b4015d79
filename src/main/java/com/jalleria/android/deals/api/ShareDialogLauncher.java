/*
 * Creates the share dialog from the controller's context and response message, attaches a
 * cancel-notify listener, then shows it.
 */
package com.jalleria.android.deals.api;

final class ShareDialogLauncher implements Runnable {
    public final void run() {
        ShareDialog shareDialog;

        (shareDialog = new ShareDialog(JalleRiaDealsController.sContext, JalleRiaDealsController.sResponseMessage)).setOnCancelListener(new CancelNotifyListener(this));
        shareDialog.show();
    }
}
