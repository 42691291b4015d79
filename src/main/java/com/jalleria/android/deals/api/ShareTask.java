/*
 * Sends one share request for the chosen contact in the background, then posts
 * ShareSuccessRunnable to the dialog's UI handler to reset the dialog. The request carries the
 * device ID, the app ID and a single share built from the contact's type, data and name, with an
 * empty message.
 */
package com.jalleria.android.deals.api;

import android.util.Log;
import android.widget.Button;

final class ShareTask extends CancellableAsyncTask {

	ShareTask(ShareSendClickListener l, ContactModel contact, Button button) {
		shareListener = l;
		this.contact = contact;
		shareButton = button;
	}

	@Override
	protected void doInBackground() {
		Log.d(LOG_TAG, "Starting background task to share.");
		// Build the payload for the selected contact
		ApiRequest apiRequest = ShareRequest.getBuilder()
			.setDeviceId(Utils.getDeviceId(shareListener.dialog.mContext))
			.setUrlOrAppId(JalleRiaDealsController.getAppId())
			.addShare(contact.getShareType(), contact.getData(), contact.getName(), "")
			.build();
		
		// The reply is not examined, so the reset below follows any response that send returns.
		apiRequest.send();
		
		shareListener.dialog.mUIHandler.post(new ShareSuccessRunnable(this));
	}
 
	final ShareSendClickListener shareListener;
	private ContactModel contact;
	final Button shareButton;
	private static final String LOG_TAG = "ASHQ_REBATE::ShareDialog";

}
