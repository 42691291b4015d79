/*
 * Searches the contacts for the typed query in the background and stores the matches under
 * "matches". It then posts a ContactSearchResultsRunnable on the dialog's UI handler, which
 * refills the list.
 */
package com.jalleria.android.deals.api;

import java.util.Map;

final class ContactSearchTask extends CancellableAsyncTask {
	
	ContactSearchTask(ShareSearchTextWatcher t, String query) {
		textWatcher = t;
		this.query = query;
	}
	
	@Override
	protected final void doInBackground() {
		pushExecutionResult("matches", ContactsAccessor.getInstance().queryContactsMatching(
					textWatcher.dialog.mContext, query));
	}
	
	@Override
	protected final void cancellablePostExecute(Map results) {
		// Post a runnable to the UI thread
		textWatcher.dialog.mUIHandler.post(
				new ContactSearchResultsRunnable(this, results));
	}
	
	/**
	 * The results runnable reaches the dialog and its list through this field.
	 */
	final ShareSearchTextWatcher textWatcher;
	private String query;
}
