/*
 * Drives the share dialog's contact search as the user types: each edit cancels the search in
 * flight, then either skips the change once when a contact pick set the suppress flag, or hides
 * the list for empty text, or shows the list and starts a new search task for the keyword.
 */
package com.jalleria.android.deals.api;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

final class ShareSearchTextWatcher implements TextWatcher {
    final ShareDialog dialog;

    ShareSearchTextWatcher(ShareDialog dialogInstance) {
        this.dialog = dialogInstance;
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public final void afterTextChanged(Editable s) {
        String keyword = s.toString();
        if (dialog.mCurrentUpdateTask != null)
            dialog.mCurrentUpdateTask.cancel();
        // getAndSet clears the flag as it reads it, so only the one programmatic text change that
        // follows a selection is skipped.
        if (dialog.mSuppressNextTextChange.getAndSet(false))
            Log.d("ASHQ_REBATE::ShareDialog", "Skipping this text changed");
        else {
            Log.d("ASHQ_REBATE::ShareDialog", "Running text changed");
            dialog.mShareDone.setVisibility(View.GONE);
            // An empty field clears and hides the list and brings back Done.
            if (keyword.length() == 0) {
                dialog.mContactsListAdapter.clear();
                dialog.mContactsListView.setVisibility(View.GONE);
                dialog.mDoneButton.setVisibility(View.VISIBLE);
                dialog.mContactsListView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                return;
            }
            // Done stays hidden while results show; picking a contact then brings up the
            // confirmation frame instead.
            dialog.mDoneButton.setVisibility(View.GONE);
            dialog.mContactsListView.setVisibility(View.VISIBLE);
            (dialog.mCurrentUpdateTask = new ContactSearchTask(this, keyword)).execute();
        }
    }
}
