package com.jalleria.android.deals.api;

import android.app.AlertDialog;

/**
 * The SilentAuthorizationRunnable is responsible for displaying a dialog to the
 * user notifying them that authorization will be attempted on the belief that
 * the user may have already authorized this device ID, and for starting that task.
 */
final class SilentAuthorizationRunnable implements Runnable {
	
	SilentAuthorizationRunnable(CancellableAsyncTask task) {
		this.task = task;
	}
	
	@Override
	public final void run() {
		AlertDialog dialog = DialogFactory.getSilentAuthorizationDialog(
				JalleRiaDealsController.sContext);
		// The dialog is handed to the task before it starts, because the task's post-execute
		// dismisses it. Cancelling it goes through AbortOnCancelListener.
		dialog.setOnCancelListener(new AbortOnCancelListener(this));
		
		
        
        // Set the task on the asynchronous submission runner
        task.setAlertDialog(dialog);
        // Start the background task that queries the server
        task.execute();
        // Show the dialog
        dialog.show();
	}
	
	final CancellableAsyncTask task;
}
