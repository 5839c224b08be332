/*
 * Dialog button handler that logs an action, then opens the download URL from string resources in
 * an external viewer. When no installed activity can handle it, the handler falls back to the
 * in-app web view with its more menu.
 */
package com.pelrofen.camcard.main.activitys;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.pelrofen.BCRLite.R;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.webview.WebViewActivity;

class DownloadUrlClickListener implements DialogInterface.OnClickListener {

  private final MainActivity activity;

  DownloadUrlClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    LogAgent2.logAction(201220);
    String url = activity.getString(R.string.camcard_download_url);
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      activity.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      e.printStackTrace();
      // This runs when no app resolves ACTION_VIEW for the URI, so the same link is still shown in
      // the app.
      WebViewActivity.startWithMoreMenu(activity, url, true);
    }
  }
}
