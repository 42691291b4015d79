/*
 * Adapts a dialog cancel to an InterfaceListener: cancelling the dialog simply runs that listener,
 * whichever dialog fired it.
 */
package com.jalleria.android.deals.api;

import android.content.DialogInterface;

final class ListenerCancelListener implements DialogInterface.OnCancelListener {
    private DialogFactory.InterfaceListener listener;

    ListenerCancelListener(DialogFactory.InterfaceListener cancelListener) {
        this.listener = cancelListener;
    }

    public final void onCancel(DialogInterface dialog) {
        listener.run();
    }
}
