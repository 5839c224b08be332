/*
 * Builds a SharedData from the share item's title, url, thumb and description plus the from tag,
 * and hands it with the activity to the WebCCShare object. It runs as a Runnable, and its fields
 * are fixed when it is built.
 */
package com.pelrofen.webview;

import android.app.Activity;

import com.pelrofen.isshare.SharedData;
import com.pelrofen.share.WebCCShare;

/** On the main thread: shares the page to the user's contacts in the app. */
class ShareToContactsRunnable implements Runnable {
    final WebViewFragment fragment;
    final UrlShareItem item;
    final String from;
    final WebCCShare share;
    final Activity activity;

    ShareToContactsRunnable(WebViewFragment fragment, UrlShareItem item, String from, WebCCShare share,
            Activity activity) {
        this.fragment = fragment;
        this.item = item;
        this.from = from;
        this.share = share;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Stops when the screen is closing or no share item was given. Nothing is shared and
        // nothing is reported back.
        if (activity.isFinishing() || item == null) {
            return;
        }
        SharedData data = new SharedData(item.title, item.url, item.thumb, item.description, from);
        share.share(activity, data);
    }
}
