/*
 * Handles a tap on a search result in the share dialog: stops any running search, hides the list
 * and keyboard, shows the confirmation frame in place of Done, and stores the tapped contact as
 * the one to share.
 */
package com.jalleria.android.deals.api;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

final class ContactSelectListener implements AdapterView.OnItemClickListener {
    private ShareDialog dialog;

    ContactSelectListener(ShareDialog dialogInstance) {
        this.dialog = dialogInstance;
    }

    public final void onItemClick(AdapterView parent, View view, int position, long row) {
        if (dialog.mCurrentUpdateTask != null)
            dialog.mCurrentUpdateTask.cancel();
        // Set before the field's text is replaced below, so the text watcher skips that change and
        // does not start a new search for the contact's name.
        dialog.mSuppressNextTextChange.set(true);
        dialog.mContactsListView.setVisibility(View.GONE);
        ((InputMethodManager) dialog.mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(dialog.mSearchField.getWindowToken(), 0);
        dialog.mBottomFrame.bringChildToFront(dialog.mShareDone);
        dialog.mShareDone.setVisibility(View.VISIBLE);
        dialog.mDoneButton.setVisibility(View.GONE);
        ContactModel model = ((ContactModel.ContactView) view).getModel();
        dialog.mSelectedModel = model;
        dialog.mSearchField.setText(model.getName());
        dialog.mConfirmationText.setText(model.subHeading());
        dialog.mBottomFrame.invalidate();
        dialog.mShareButton.requestFocus();
    }
}
