package com.jalleria.android.deals.api;

import android.view.ViewGroup;

import java.util.Map;
import java.util.Set;

/**
 * Responsible for handling the result of a search through the contacts database
 * using the fragment entered by the user as a seed.  Each match is a ContactModel
 * that gets added to the dialog's contacts list.
 */
final class ContactSearchResultsRunnable implements Runnable {
	
	ContactSearchResultsRunnable(ContactSearchTask t, Map results) {
		searchTask = t;
		this.results = results;
	}
	
	/**
	 * Runs on the UI thread. A missing "matches" entry throws a NullPointerException below.
	 */
	@Override
	public final void run() {
		// "matches" maps keys to the ContactModels that matched the search
		// criteria found in the text field.
		Map<String, ContactModel> matches = (Map<String, ContactModel>) results.get("matches");

		// Clear the existing entries from the dialog adapter
		searchTask.textWatcher.dialog.mContactsListAdapter.clear();
		
		// Iterate through the contacts results, creating entries in the list view
		// for them.
		Set<String> keys = matches.keySet();
		// Entries appear in the map's iteration order.
		for (String key : keys) {
			ContactModel entry = matches.get(key);
			
			// Add the contact to the list adapter
			searchTask.textWatcher.dialog.mContactsListAdapter.add(entry);
		}
		
		// Cap the list height when there are more than three matches
		if(matches.size() > 3) {
			// Four or more matches cap the list at 200; three or fewer let it wrap its content.
			searchTask.textWatcher.dialog.mContactsListView
				.getLayoutParams().height = ShareDialog.sContactsListViewMaxHeight;
		}
		else {
			searchTask.textWatcher.dialog.mContactsListView
			.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
	}

	private Map results;
	private ContactSearchTask searchTask;
}
