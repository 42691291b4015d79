/*
 * Array adapter whose rows are each ContactModel item's own view, built with the share dialog's
 * context; the recycled view and parent passed in are ignored.
 */
package com.jalleria.android.deals.api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

final class ContactListAdapter extends ArrayAdapter {
    private ShareDialog dialog;

    ContactListAdapter(ShareDialog dialogInstance, Context context) {
        super(context, 0);
        this.dialog = dialogInstance;
    }

    public final View getView(int position, View currentView, ViewGroup parent) {
        return ((ContactModel) getItem(position)).getView(dialog.mContext);
    }
}
