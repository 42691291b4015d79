/*
 * On a dialog button press, reads the edit text, trims surrounding whitespace, stores it under
 * coupon_code, the key CouponCodeListener reads, in the listener's data map and runs the listener.
 */
package com.jalleria.android.deals.api;

import android.content.DialogInterface;
import android.widget.EditText;

final class CouponSubmitClickListener implements DialogInterface.OnClickListener {
    private EditText input;
    private DialogFactory.InterfaceListener listener;

    CouponSubmitClickListener(EditText editText, DialogFactory.InterfaceListener submitListener) {
        this.input     = editText;
        this.listener = submitListener;
    }

    public final void onClick(DialogInterface dialog, int which) {
        String enteredCouponCode = input.getText().toString().trim();
        listener.mData.put("coupon_code", enteredCouponCode);
        listener.run();
    }
}
