package com.jalleria.android.deals.api;

import android.view.View;

final class SearchFieldClickListener implements View.OnClickListener {
    private ShareDialog dialog;

    SearchFieldClickListener(ShareDialog dialogInstance) {
        this.dialog = dialogInstance;
    }

    /**
     * Hides the response message, share text and Done button, and retitles the dialog; 8 is
     * View.GONE.
     */
    public final void onClick(View v) {
        dialog.mResponseMessage.setVisibility(8);
        dialog.mShareText.setVisibility(8);
        dialog.mDoneButton.setText("Done");
        dialog.mDoneButton.setVisibility(8);
        dialog.setTitle("Share with a Friend");
    }
}
