/*
 * When run, sets the controller's next step to exit and wakes the controller with a notify.
 */
package com.jalleria.android.deals.api;

final class ExitStepListener extends DialogFactory.InterfaceListener {
    private CouponDialogRunnable owner;

    ExitStepListener(CouponDialogRunnable owner) {
        this.owner = owner;
    }

    public final void run() {
        JalleRiaDealsController.sNextStep = JalleRiaDealsController.Step.EXIT;
        JalleRiaDealsController.controllerNotify();
    }
}
