package com.jalleria.android.deals.api;

final class AsyncTaskRunnable implements Runnable {
    private CancellableAsyncTask task;

    AsyncTaskRunnable(CancellableAsyncTask task) {
        this.task = task;
    }

    public final void run() {
        task.doInBackground();

        // Post-execute is skipped once cancelled, but the background thread is killed either way.
        if (!task.isCancelled())
            task.cancellablePostExecute(task.mExecutionResults);

        task.killBackgroundThread();
    }
}
