package com.jalleria.android.deals.api;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class DialogFactory {

    // Constants
    protected final static String LOG_TAG = "VDLY_REBATE::DialogFactory";

    /**
     * Builds the default coupon code submission dialog.
     * 
     * @param context
     * @param redemptionCode
     * @param couponCodeSubmit
     * @param cancelListener
     * @return
     */
    protected static AlertDialog getCouponCodeSubmissionDialog(Context context, String redemptionCode,
            InterfaceListener couponCodeSubmit, InterfaceListener cancelListener) {

        // Padding of 20 left and right and 10 at the bottom keeps the input box off the dialog
        // edges. The box is prefilled only when a code is passed in.
        FrameLayout frame = new FrameLayout(context);
        frame.setPadding(20, 0, 20, 10);
        EditText redemptionCodeBox = new EditText(context);
        if (redemptionCode != null) {
            redemptionCodeBox.setText(redemptionCode);
        }
        frame.addView(redemptionCodeBox);

        // Link to info about the feature
        SpannableString spannable =
                new SpannableString("Please enter your personal Deal Code."
                                + "  Learn more at: \nhttp://vendorly.example/deals");
        // Makes the URL in the message a web link.
        Linkify.addLinks(spannable, Linkify.WEB_URLS);

        // There is no negative button, so cancelListener runs only when the dialog is cancelled.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("Enter Deal Code")
                .setMessage(spannable)
                .setView(frame)
                .setPositiveButton("Submit", new CouponSubmitClickListener(redemptionCodeBox,
                        couponCodeSubmit))
                .setOnCancelListener(new ListenerCancelListener(cancelListener)).create();
        // Set the dialog up
        couponCodeSubmit.dialog = dialog;
        // The dialog exists only after create(), so both listeners get it here and must not use it
        // earlier.
        cancelListener.dialog = dialog;
        return dialog;
    }

    /**
     * Dialog that is loaded when the server accepts a redemption code.
     * 
     * @param context
     * @param message
     */
    protected static AlertDialog getSuccessDialog(Context context, String message) {

        // Cancelable, so back dismisses it.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("Code Accepted")
                .setMessage(message)
                .setCancelable(true)
                .create();

        return dialog;
    }

    /**
     * Dialog shown when the server doesn't accept the code
     * 
     * @param context
     * @param message
     * @return
     */
    protected static AlertDialog getFailureDialog(Context context, String message) {

        // Not cancelable and built without buttons here, so the back key will not close it.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("Code Error")
                .setMessage(message)
                .setCancelable(false)
                .create();

        return dialog;
    }
    
    /**
     * Like the failure dialog, it is not cancelable and has no buttons added here.
     */
    protected static AlertDialog getTXErrorDialog(Context context) {
        AlertDialog dialog = new AlertDialog.Builder(context)
        .setTitle("Connection Error")
        .setMessage("Your phone couldn't connect to the server, please retry later.")
        .setCancelable(false)
        .create();

        return dialog;
    }

    /**
     * Creates a dialog to display while the rebate api attempts an automatic authorization from
     * the device id
     * 
     * @param context
     * @return a non initialized dialog with preset features/behaviors.
     */
    protected static ProgressDialog getSilentAuthorizationDialog(Context context) {
        // Cancelable, so back cancels the spinner. What that triggers depends on any cancel
        // listener added by the caller.
        ProgressDialog preAuthDialog = new ProgressDialog(context);
        preAuthDialog.setTitle("Vendorly Deals");
        preAuthDialog.setMessage("If we've authorized your device before, we don't need your deal code.");
        preAuthDialog.setCancelable(true);
        preAuthDialog.setIndeterminate(true);
        preAuthDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return preAuthDialog;
    }

    /**
     * Creates a progress dialog to display while submitting the coupon code to the server.
     * 
     * @param context
     * @return a non-initialized dialog with preset features/behaviors.
     */
    protected static ProgressDialog getSubmitProgressDialog(Context context) {
        ProgressDialog submitDialog = new ProgressDialog(context);
        submitDialog.setTitle("Authorizing...");
        submitDialog.setMessage("We're attempting to authorize your deal code, hang tight.");
        submitDialog.setCancelable(true);
        submitDialog.setIndeterminate(true);
        submitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return submitDialog;

    }

    /**
     * Base for listeners that interact with the dialog they are added to.
     */
    public abstract static class InterfaceListener {

        /**
         * Should always be set before being utilized.
         */
        public AlertDialog dialog = null;

        /**
         * For storing information required during execution processes.
         */
        public Map mData = new HashMap();

        protected InterfaceListener() {
        }

        /**
         * mData lives as long as the listener, so values stored in one call are still there in the
         * next.
         */
        public abstract void run();
    }

}
