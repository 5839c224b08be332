/*
 * Dialog button handler that logs event 201220 and opens the download link from resources with an
 * ACTION_VIEW intent. When no app can handle that intent, it falls back to the in-app web view.
 */
package com.pelrofen.camcard;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.pelrofen.BCRLite.R;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.webview.WebViewActivity;

class DownloadClickListener implements DialogInterface.OnClickListener {
    final Activity activity;

    DownloadClickListener(SchemeRouter router, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int n) {
        LogAgent2.logEvent(201220);
        final String downloadUrl = activity.getString(R.string.camcard_download_url);
        try {
            Intent download = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
            activity.startActivity(download);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            WebViewActivity.startWithMoreMenu(activity, downloadUrl, true);
        }
    }
}
