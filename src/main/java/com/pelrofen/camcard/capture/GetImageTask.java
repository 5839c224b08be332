/*
 * Resolves a Uri to a file path on a background thread and hands the path to an optional listener
 * on the main thread. execute must receive the Uri as its first parameter. onPreExecute shows a
 * progress dialog only when the context is an Activity, and onPostExecute dismisses it before
 * calling the listener. The path from Util.getPathFromUri is passed on without any check.
 */
package com.pelrofen.camcard.capture;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import app.util.AppUtils;
import ui.progress.ProgressDialog2;
import com.pelrofen.camcard.Util;

public class GetImageTask extends AsyncTask {
    private Context context;
    private ProgressDialog2 progressDialog;

    public interface GetImageListener {
        void onPathResolved(String path);
    }

    private GetImageListener listener;

    public GetImageTask(Context context) {
        this.context = context;
    }

    public void setListener(GetImageListener listener) {
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] param) {
        Uri uri = (Uri) param[0];
        AppUtils.logObject("uri=", uri, "GetImageTask");
        String ret = Util.getPathFromUri(context, uri);
        AppUtils.logVerbose("path=", ret, "GetImageTask");
        return ret;
    }

    @Override
    protected void onPostExecute(Object o) {
        String path = (String) o;
        super.onPostExecute(path);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (listener != null) {
            listener.onPathResolved(path);
        }
    }

    @Override
    protected void onPreExecute() {
        // A dialog needs an Activity window, so other contexts run with no progress dialog.
        if (context instanceof Activity) {
            progressDialog = new ProgressDialog2(context);
            progressDialog.show();
        }
        super.onPreExecute();
    }
}
