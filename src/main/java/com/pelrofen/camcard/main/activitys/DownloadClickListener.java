/*
 * Dialog button handler that records a trace event, then opens the download URL from string
 * resources with a VIEW intent; if no app can open it, the URL opens in the in-app web view with
 * its more-menu instead.
 */
package com.pelrofen.camcard.main.activitys;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.pelrofen.BCRLite.R;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.webview.WebViewActivity;

class DownloadClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    DownloadClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialogInterface, int which) {
        LogAgent2.trace(201220);
        String url = activity.getString(R.string.camcard_download_url);
        try {
            // startActivity throws ActivityNotFoundException when no installed app handles VIEW
            // for this URI.
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // no app can open the link, fall back to the in-app browser
            WebViewActivity.startWithMoreMenu(activity, url, true);
        }
    }
}
