/*
 * Shows a "Please wait" progress dialog while a listener's work runs. onPreExecute opens the
 * dialog, and the background step only posts onStart to the UI thread. onPostExecute then calls
 * onFinish and closes the dialog.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.folders;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public final class LoadingTask extends AsyncTask {
    LoadListener callback;
    Context context;
    ProgressDialog progressDialog;

    /**
     * The context must be an Activity, because doInBackground casts it to post onStart.
     */
    public LoadingTask(Context context, LoadListener loadListener) {
        this.context = context;
        this.callback = loadListener;
    }

    public interface LoadListener {
        void onFinish();

        void onStart();
    }

    /**
     * onStart is queued on the UI thread ahead of the task's result, so it runs before onFinish.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        ((Activity) this.context).runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                callback.onStart();
            }
        });
        return null;
    }

    @Override
    protected void onPostExecute(Object obj) {
        LoadingTask.super.onPostExecute((Void) obj);
        this.callback.onFinish();
        // The dialog is non-null here because onPreExecute always runs first.
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        LoadingTask.super.onPreExecute();
        this.progressDialog = new ProgressDialog(this.context);
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        this.progressDialog.setMessage("Please wait");
        this.progressDialog.show();
    }
}
