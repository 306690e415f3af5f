/*
 * onPreExecute shows the bar on the main thread, doInBackground sleeps on a worker thread, and
 * onPostExecute hides the bar on the main thread again.
 */
package com.app.adhanalarm.util;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Shows the progress bar for a while, off the main thread, when the data is already fresh.
 */
public class WaitAsyncTask extends AsyncTask<Void, Void, Void> {

    private ProgressBar progressBar;
    private long milliseconds;

    public WaitAsyncTask(ProgressBar progressBar, long milliseconds) {
        this.progressBar = progressBar;
        this.milliseconds = milliseconds;
    }

    @Override
    protected void onPreExecute() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // The sleep runs on the worker thread, so the main thread keeps drawing the bar.
            Thread.sleep(milliseconds);
        }
        catch (InterruptedException e) {
            // Hide the bar at once
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        progressBar.setVisibility(View.GONE);
    }
}
