/*
 * Click handler that cancels the share dialog it holds, whatever view was clicked.
 */
package com.jalleria.android.deals.api;

import android.view.View;

final class ShareCancelClickListener implements View.OnClickListener {
    private ShareDialog dialog;

    ShareCancelClickListener(ShareDialog dialogInstance) {
        this.dialog = dialogInstance;
    }

    public final void onClick(View v) {
        dialog.cancel();
    }
}
