/*
 * Creates the submit progress dialog, lets cancelling it abort the task through
 * ProgressCancelListener, hands the dialog to the task, starts the task and only then shows the
 * dialog.
 */
package com.jalleria.android.deals.api;

import android.app.AlertDialog;

final class SubmitProgressRunnable implements Runnable {
    final CancellableAsyncTask task;

    SubmitProgressRunnable(CancellableAsyncTask cancellableAsyncTask) {
        this.task = cancellableAsyncTask;
    }

    public final void run() {
        AlertDialog progressDialog;

        (progressDialog = DialogFactory.getSubmitProgressDialog(JalleRiaDealsController.sContext)).setOnCancelListener(new ProgressCancelListener(this));
        this.task.setAlertDialog(progressDialog);
        this.task.execute();
        progressDialog.show();
    }
}
