package com.pelrofen.camcard;

import android.os.AsyncTask;
import android.view.View;

import com.pelrofen.BCRLite.R;

/**
 * Asks the update server for a newer release of the app (the query string in params[0]) and shows
 * the answer: the download page of a newer version, "latest version" for "N/A", a server error
 * for no answer.
 */
class UpdateCheckTask extends AsyncTask<String, Void, String> {
    final UpdateAppActivity activity;

    UpdateCheckTask(UpdateAppActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... params) {
        return UpdateAppActivity.fetchUpdateUrl(params[0]);
    }

    @Override
    protected void onPostExecute(String url) {
        activity.loadingView.setVisibility(View.GONE);
        activity.messageView.setVisibility(View.VISIBLE);
        if (url == null) {
            activity.messageView.setText(R.string.server_error);
        } else if (url.equals("N/A")) {
            activity.messageView.setText(R.string.update_no_new_version);
        } else {
            activity.downloadUrl = url;
            activity.messageView.setText(activity.getString(R.string.update_new_version,
                    BcrApplication.updateVersion, BcrApplication.updateNote == null ? "" : BcrApplication.updateNote));
        }
    }
}
