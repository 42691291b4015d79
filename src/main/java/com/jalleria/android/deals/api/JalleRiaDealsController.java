package com.jalleria.android.deals.api;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

public class JalleRiaDealsController {

    public enum ExitStatus {
        SUCCESS,
        FAILURE,
        TX_ERROR,
        CANCELLED
    }

    /**
     * Read by process() after each wait. CONTINUE moves to the next step, RETRY restarts at the
     * coupon dialog and EXIT stops. DONE has no case in the loop, so the same step runs again.
     */
    enum Step {
        CONTINUE,
        RETRY,
        DONE,
        EXIT
    }

    static ExitStatus sExitStatus = null;
    static Step sNextStep = Step.CONTINUE;

    static String LOG_TAG = "VDLY_REBATE::RebateController";

    // Handlers
    static HandlerThread sControllerThread = null;
    private static Handler sControllerHandler = null;
    static Handler sUIHandler = null;

    // State vars
    static Context sContext = null;
    static String sCouponCode = null;

    static String sAppId = null;
    static String sResponseMessage = null;
    static String sResponseStatus = null;

    private static boolean DEBUG_SLEEP = false;

    /**
     * Entry point. It replaces any earlier controller thread and posts a ProcessRunnable to the
     * new one.
     */
    public static void processRebate(Context callingContext, long appId) {
        sContext = callingContext;
        sAppId = Long.toString(appId);
        setupHandlersAndThreads();
        sControllerHandler.post(new ProcessRunnable());
    }

    protected static String getAppId() {
        return sAppId;
    }

    /**
     * Quits the looper of the previous controller thread. On the first call sControllerThread is
     * null, so the NullPointerException is expected. sContext must be set before this runs,
     * because sUIHandler is built from its main looper.
     */
    private static void setupHandlersAndThreads() {
        try {
            sControllerThread.getLooper().quit();
        } catch (NullPointerException e) {
            // Log and Continue
            Log.d(LOG_TAG, "Tried to quite a dead finished or uninitialized thread.");
        } catch (Exception e) {
            Log.d(LOG_TAG, "Caught an unknown exception closing the thread, but it's safe to continue.");
        }

        sControllerThread = new HandlerThread("Rebate Controller Thread");
        sControllerThread.start();
        sControllerHandler = new Handler(sControllerThread.getLooper());
        sUIHandler = new Handler(sContext.getMainLooper());
    }

    /**
     * Runs on the controller thread. Each step only posts work to the UI thread, then blocks in
     * controllerWait until controllerNotify is called. A notify sent while nobody waits is lost,
     * so it must come after the wait has begun.
     */
    static void process() {
        List<Runnable> steps = new LinkedList<Runnable>();
        Runnable couponCodeDialog = new ShowCouponCodeDialogRunnable();
        Runnable executeAuth = new ExecuteAuthorizationRunnable();
        Runnable chooseAndShowResponseDialog = new ChooseResponseDialogRunnable();
        // Steps
        // #1  - Silent Pre-Authorization
        attemptSilentAuthorization();
        controllerWait();
        // An "already claimed" failure counts as success, so the share dialog is shown instead of
        // asking for a code. Pattern.matches needs the whole message to match, not just part of
        // it.
        if (sExitStatus == ExitStatus.SUCCESS
                || (sExitStatus == ExitStatus.FAILURE && Pattern.matches("This Deal has already been claimed\\.",
                        sResponseMessage))) {
            sExitStatus = ExitStatus.SUCCESS;
            Log.d(LOG_TAG, "Pre-Authorization successful, opening share dialog.");
            chooseAndShowResponseDialog.run();
            controllerWait();
            cleanAndQuit();
            return;
        }
        Log.d(LOG_TAG, "Tried to pre-auth but got the following:");
        Log.d(LOG_TAG, "Status:  " + sResponseStatus);
        Log.d(LOG_TAG, "Message: " + sResponseMessage);
        resetState();

        // #2 - Show coupon code collection Dialog
        steps.add(couponCodeDialog);
        // #3 - Execute authorization
        steps.add(executeAuth);
        // #4 - Choose and show dialog
        steps.add(chooseAndShowResponseDialog);
        // Execute processing; each step waits for a notify before the next one runs
        sNextStep = Step.CONTINUE;
        // Only the switch below moves i. RETRY clears state and restarts at the coupon dialog.
        for (int i = 0; i < steps.size();) {
            Runnable runnable = steps.get(i);
            runnable.run();
            controllerWait();
            switch (sNextStep) {
                case CONTINUE:
                    i++;
                    break;
                case RETRY:
                    resetState();
                    i = 0;
                    break;
                case EXIT:
                    cleanAndQuit();
                    return;
            }
            sNextStep = Step.CONTINUE;
        }
        cleanAndQuit();
    }

    /**
     * The task runs from the UI thread inside SilentAuthorizationRunnable. process() reads its
     * outcome from the static fields after the next controllerWait.
     */
    private static void attemptSilentAuthorization() {
        Log.d(LOG_TAG, "Attempting Silent Authorization");
        PreAuthTask task = new PreAuthTask();
        sUIHandler.post(new SilentAuthorizationRunnable(task));
    }

    static void showCouponCodeCollectionDialog() {
        sUIHandler.post(new CouponDialogRunnable());
    }

    static void executeAuthorization() {
        Log.d(LOG_TAG, "Executing Authorization");
        CouponCodeClaimTask task = new CouponCodeClaimTask();
        sUIHandler.post(new SubmitProgressRunnable(task));
    }

    /**
     * Only posts a dialog. CANCELLED has no case, so nothing is posted for it.
     */
    static void chooseAndShowResponseDialog() {
        switch (sExitStatus) {
            case SUCCESS:
                showSuccessDialog();
                break;
            case FAILURE:
                showFailureDialog();
                break;
            case TX_ERROR:
                showTXErrorDialog();
                break;
        }
    }

    protected static void showTXErrorDialog() {
        sUIHandler.post(new TxErrorDialogRunnable());
    }

    private static void showSuccessDialog() {
        sUIHandler.post(new ShareDialogLauncher());
    }

    private static void showFailureDialog() {
        sUIHandler.post(new FailureDialogRunnable());
    }

    /**
     * Clears the previous outcome so a retried step does not see the result of the last attempt.
     */
    private static void resetState() {
        sExitStatus = null;
        sResponseMessage = null;
        sResponseStatus = null;
    }

    /**
     * Posted to the UI handler, so it runs after any dialog runnables already queued there.
     */
    private static void cleanAndQuit() {
        Log.d(LOG_TAG, "Cleaning up extra threads and quitting.");
        sUIHandler.post(new QuitLooperRunnable());
    }

    /**
     * Uses the controller thread object as the monitor. An interrupt is logged and the flow goes
     * on as if notified.
     */
    private static void controllerWait() {
        synchronized (sControllerThread) {
            Log.d(LOG_TAG, "RebateController is waiting.");
            try {
                sControllerThread.wait();
            } catch (InterruptedException e) {
                ExceptionLogger.log(LOG_TAG, e);
            }
        }
    }

    static void controllerNotify() {
        synchronized (sControllerThread) {
            Log.d(LOG_TAG, "RebateController waking up.");
            sControllerThread.notify();
        }
    }

    /**
     * Does nothing unless DEBUG_SLEEP is set. The log shows whole seconds, so 2500 ms is logged as
     * "2".
     */
    static void debugSleep(long millis) {
        if (DEBUG_SLEEP) {
            try {
                String threadName = Thread.currentThread().getName();
                Log
                        .d(LOG_TAG, String.format("Sleep: Thread %s is going to sleep for %s seconds.", threadName,
                                Long.toString(millis / 1000)));
                Thread.sleep(millis);
                Log.d(LOG_TAG, String.format("Waking: Thread %s is waking up.", threadName));
            } catch (InterruptedException e) {
                ExceptionLogger.log(LOG_TAG, e);
            }
        }
    }
}
