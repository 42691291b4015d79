/*
 * Click listener holding one ShareDialog and changing that dialog's views directly on each click;
 * repeated clicks leave the same result.
 */
package com.jalleria.android.deals.api;

import android.view.View;

final class SearchFieldClickListener implements View.OnClickListener {
    private ShareDialog dialog;

    SearchFieldClickListener(ShareDialog dialogInstance) {
        this.dialog = dialogInstance;
    }

    /**
     * Hides the response message, share text and Done button, and retitles the dialog.
     */
    public final void onClick(View v) {
        dialog.mResponseMessage.setVisibility(View.GONE);
        dialog.mShareText.setVisibility(View.GONE);
        // The label is reset although the button is hidden next, so it reads Done whenever it is
        // shown again.
        dialog.mDoneButton.setText("Done");
        dialog.mDoneButton.setVisibility(View.GONE);
        dialog.setTitle("Share with a Friend");
    }
}
