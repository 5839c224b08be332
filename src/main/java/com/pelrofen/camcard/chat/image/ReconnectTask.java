/*
 * Background task that shows a non-cancelable progress dialog, then polls CCIMPolicy.isOnline
 * until it reports online or about ten seconds have passed. On the UI thread it then dismisses the
 * dialog, shows a failure toast on timeout, and passes the result to the optional callback.
 */
package com.pelrofen.camcard.chat.image;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.service.CCIMPolicy;

import ui.progress.ProgressDialog2;

final class ReconnectTask extends AsyncTask<Void, Void, Boolean> {
    final Context context;
    /**
     * Only controls whether a message is set. The dialog is shown either way.
     */
    final boolean showProgress;
    final BoolCallback callback;
    
    private ProgressDialog2 progressDialog = null;
    
    ReconnectTask(Context context, boolean showProgress, BoolCallback callback) {
        this.context = context;
        this.showProgress = showProgress;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog2(context);
        progressDialog.setCancelable(false);
        if (showProgress) {
            progressDialog.setMessage(context.getString(
                    R.string.c_im_reconnect_progress_msg));
        }
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        final long start = System.currentTimeMillis();
        // Checks about every 100 ms. After more than 10000 ms it returns false. An interrupt is
        // printed and the loop keeps polling.
        while (!CCIMPolicy.isOnline()) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (System.currentTimeMillis() - start > 10000) {
                return result;
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Dialog dialog = progressDialog;
        if (dialog != null) {
            // dismiss is wrapped because it can throw if the dialog's window is already gone. The
            // toast and callback still run.
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        if (!result) {
            Toast.makeText(context, R.string.register_fail,
                    Toast.LENGTH_LONG).show();
        }

        // The callback is called for both success and timeout, so callers must check the result.
        if (callback != null) {
            callback.onResult(result);
        }
    }
    
    
}
