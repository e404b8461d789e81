/*
 * Wraps one android.os.AsyncTask, so subclasses implement four callbacks without arguments, and
 * exposes status so callers can avoid starting a second run while one is going. An AsyncTask runs
 * only once, so each run needs a new BaseAsyncTask.
 */
package com.wellaren.task;

import android.os.AsyncTask;

/**
 * Runs doInBackground off the main thread and onPostExecute on it, through android.os.AsyncTask.
 * status is FINISHED once onPostExecute or onCancelled has run.
 */
public abstract class BaseAsyncTask {
    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    /**
     * It is volatile because threads other than the one that started the run read it.
     */
    public volatile Status status = Status.PENDING;

    private final AsyncTask<Void, Void, Object> task = new AsyncTask<Void, Void, Object>() {
        @Override
        protected void onPreExecute() {
            BaseAsyncTask.this.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            return BaseAsyncTask.this.doInBackground();
        }

        @Override
        protected void onPostExecute(Object result) {
            // finally sets FINISHED even when the subclass's callback throws.
            try {
                BaseAsyncTask.this.onPostExecute(result);
            } finally {
                BaseAsyncTask.this.status = BaseAsyncTask.Status.FINISHED;
            }
        }

        @Override
        protected void onCancelled() {
            try {
                BaseAsyncTask.this.onCancelled();
            } finally {
                BaseAsyncTask.this.status = BaseAsyncTask.Status.FINISHED;
            }
        }
    };

    public final void execute() {
        // RUNNING is set before the AsyncTask starts, so a check made right after execute already
        // sees it.
        this.status = Status.RUNNING;
        this.task.execute();
    }

    protected abstract void onPreExecute();

    protected abstract Object doInBackground();

    protected abstract void onPostExecute(Object result);

    protected abstract void onCancelled();
}
