/*
 * Copies the code stored in its data map under coupon_code into the controller's static field,
 * then notifies the controller.
 */
package com.jalleria.android.deals.api;

final class CouponCodeListener extends DialogFactory.InterfaceListener {
    private CouponDialogRunnable owner;

    CouponCodeListener(CouponDialogRunnable owner) {
        this.owner = owner;
    }

    public final void run() {
        JalleRiaDealsController.sCouponCode = (String) mData.get("coupon_code");
        JalleRiaDealsController.controllerNotify();
    }
}
