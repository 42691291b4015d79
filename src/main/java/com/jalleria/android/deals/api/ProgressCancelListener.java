/*
 * Cancelling the submit progress dialog tries to cancel the owner's task; only when that succeeds
 * is the exit marked cancelled, retry set as the next step, and the controller notified.
 */
package com.jalleria.android.deals.api;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    private SubmitProgressRunnable owner;

    ProgressCancelListener(SubmitProgressRunnable owner) {
        this.owner = owner;
    }

    public final void onCancel(DialogInterface dialog) {
        if (owner.task.cancel()) {
            JalleRiaDealsController.sExitStatus = JalleRiaDealsController.ExitStatus.CANCELLED;
            JalleRiaDealsController.sNextStep = JalleRiaDealsController.Step.RETRY;
            JalleRiaDealsController.controllerNotify();
        }
    }
}
