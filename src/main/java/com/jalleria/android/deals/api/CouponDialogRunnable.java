/*
 * Builds and shows the coupon-entry dialog prefilled with the controller's current code, wiring
 * submit to store the code and exit to set the exit step; after showing, links in the dialog's
 * message become clickable.
 */
package com.jalleria.android.deals.api;

import android.app.AlertDialog;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

final class CouponDialogRunnable implements Runnable {
    public final void run() {
        CouponCodeListener couponCodeListener = new CouponCodeListener(this);

        ExitStepListener exitListener = new ExitStepListener(this);

        AlertDialog inputDialog = DialogFactory.getCouponCodeSubmissionDialog(JalleRiaDealsController.sContext, JalleRiaDealsController.sCouponCode, couponCodeListener, exitListener);
        inputDialog.show();

        ((TextView) inputDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }
}
