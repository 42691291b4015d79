/*
 * When the dialog is cancelled, tries to cancel the owner's task; only if that cancel reports
 * success does it record a cancelled exit, set retry as the next step and notify the controller.
 */
package com.jalleria.android.deals.api;

import android.content.DialogInterface;

final class AbortOnCancelListener implements DialogInterface.OnCancelListener {
    private SilentAuthorizationRunnable owner;

    AbortOnCancelListener(SilentAuthorizationRunnable silentAuthRunnable) {
        this.owner = silentAuthRunnable;
    }
    public final void onCancel(DialogInterface dialog) {
        if (owner.task.cancel()) {
            JalleRiaDealsController.sExitStatus = JalleRiaDealsController.ExitStatus.CANCELLED;
            JalleRiaDealsController.sNextStep = JalleRiaDealsController.Step.RETRY;
            JalleRiaDealsController.controllerNotify();
        }
    }
}
