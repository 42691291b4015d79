/*
 * Disables the share button and search field, moves the selected contact out of the dialog,
 * clearing its field, and starts a ShareTask for that contact with the button.
 */
package com.jalleria.android.deals.api;

import android.view.View;
import android.widget.Button;

final class ShareSendClickListener implements View.OnClickListener {
    final ShareDialog dialog;

    ShareSendClickListener(ShareDialog dialogInstance) {
        this.dialog = dialogInstance;
    }

    public final void onClick(View v) {
        Button shareButton = (Button) v;
        shareButton.setEnabled(false);
        dialog.mSearchField.setEnabled(false);

        ContactModel shareTarget = dialog.mSelectedModel;
        dialog.mSelectedModel = null;

        new ShareTask(this, shareTarget, shareButton).execute();
    }
}
