/*
 * Runs on the dialog's UI handler after a share request has been sent. It puts the dialog back
 * into search mode: the list is shown, the field is re-enabled and emptied, and the confirmation
 * panel is hidden.
 */
package com.jalleria.android.deals.api;

import android.view.View;

final class ShareSuccessRunnable implements Runnable {
	ShareSuccessRunnable(ShareTask t) {
		shareTask = t;
	}

	@Override
	public final void run() {
		// An exception while touching the views is logged instead of propagating out of run.
		try {
			// Restore the UI for the next share
			shareTask.shareListener.dialog.mContactsListView.setVisibility(View.VISIBLE);
			shareTask.shareListener.dialog.mSearchField.setEnabled(true);
			shareTask.shareListener.dialog.mSearchField.setText("");
			shareTask.shareListener.dialog.mConfirmationText.setText("");
			shareTask.shareButton.setEnabled(true);
			shareTask.shareListener.dialog.mShareDone.setVisibility(View.GONE);
			shareTask.shareListener.dialog.mDoneButton.setVisibility(View.VISIBLE);
			shareTask.shareListener.dialog.mBottomFrame.invalidate();
		} catch ( Exception e ) {
			ExceptionLogger.log("ASHQ_REBATE::ShareDialog", e);
		}
	}
	
	private ShareTask shareTask;
}
