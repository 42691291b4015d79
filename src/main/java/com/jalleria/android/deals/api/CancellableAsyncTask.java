package com.jalleria.android.deals.api;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class CancellableAsyncTask implements Runnable {
    private static String LOG_TAG = "VDLY_REBATE::CancellableAsyncTask";
    private AtomicBoolean mIsCancelled = null;
    private Handler mBackgroundHandler = null;
    Map mExecutionResults = null;
    private AlertDialog mAlertDialog = null;

    /**
     * Behaves like onPreExecute in AsyncTask; called before the background work is posted.
     */
    protected void onPreExecute() {
    }

    public void execute() {
        run();
    }


    /**
     * The cancel flag and results map are recreated on every run, so a cancelled task starts fresh
     * if run again. onPreExecute runs on the calling thread before the background work is posted.
     */
    @Override
    public void run() {
        setupBackgroundHandler();
        mIsCancelled = new AtomicBoolean(false);
        mExecutionResults = new HashMap();
        onPreExecute();
        mBackgroundHandler.post(new AsyncTaskRunnable(this));
    }

    /**
     * After cancel() the map is null, so results pushed later are dropped.
     */
    protected void pushExecutionResult(String key, Object value) {
        // Guard - Don't put results in cancelled tasks
        if (mExecutionResults != null) {
            mExecutionResults.put(key, value);
        }
    }

    /**
     * The task's work, like doInBackground in AsyncTask.
     */
    protected abstract void doInBackground();

    protected void setupBackgroundHandler() {
        HandlerThread backgroundThread = new HandlerThread("CancellableAsyncTaskBackgroundThread");
        backgroundThread.start();
        mBackgroundHandler = new Handler(backgroundThread.getLooper());

    }

    /**
     * Behaves like onPostExecute in AsyncTask.
     */
    protected void cancellablePostExecute(Map executionResults) {
    }

    /**
     * Quits only the thread created by the most recent run.
     */
    protected void killBackgroundThread() {
        mBackgroundHandler.getLooper().quit();
    }

    protected AlertDialog getAlertDialog() {
        return mAlertDialog;
    }

    protected void setAlertDialog(AlertDialog progressDialog) {
        mAlertDialog = progressDialog;
    }

    /**
     * Valid only after run(); until then mIsCancelled is null.
     */
    protected boolean isCancelled() {
        return mIsCancelled.get();
    }

    /**
     * Only sets the flag and drops results. Background work has to poll isCancelled to stop.
     * Always returns true.
     */
    protected boolean cancel() {
        // Check manually in the task to see if cancelled
        mIsCancelled.compareAndSet(false, true);
        mExecutionResults = null;
        return mIsCancelled.get();
    }

}
