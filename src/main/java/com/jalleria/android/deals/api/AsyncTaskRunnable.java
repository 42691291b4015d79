package com.jalleria.android.deals.api;

import java.util.Map;

final class AsyncTaskRunnable implements Runnable {
    private CancellableAsyncTask task;

    AsyncTaskRunnable(CancellableAsyncTask task) {
        this.task = task;
    }

    public final void run() {
        task.doInBackground();

        // Post-execute is skipped once cancelled, but the background thread is killed either way.
        // The results are read before the flag: cancel sets the flag before it drops them.
        Map results = task.mExecutionResults;
        if (!task.isCancelled())
            task.cancellablePostExecute(results);

        task.killBackgroundThread();
    }
}
