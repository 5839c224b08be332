/*
 * Handles link taps in a notification row. A URL tapped inside text opens in the web view with the
 * more menu. A tap on the link itself uses the stored url: HTTP URLs open in the web view, and
 * anything else is forwarded to another application. An empty stored url does nothing.
 */
package com.pelrofen.camcard.chat;

import android.text.TextUtils;

import com.pelrofen.camera.DownloadUtil;
import com.pelrofen.camcard.infoflow.view.LinkUtils;
import com.pelrofen.webview.WebViewActivity;

class LinkClickCallback implements LinkUtils.OnLinkClickListener {

    final SystemNotificationActivity.NotificationAdapter owner;
    final String url;

    LinkClickCallback(SystemNotificationActivity.NotificationAdapter owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void onUrlClick(String url) {
        WebViewActivity.startWithMoreMenu(owner.activity, url, true);
    }

    @Override
    public void onLinkClick() {
        if (!TextUtils.isEmpty(url)) {
            if (DownloadUtil.isHttpUrl(url)) {
                WebViewActivity.startWithMoreMenu(owner.activity, url, true);
            } else {
                DownloadUtil.forwardToApplication(owner.activity, url);
            }
        }
    }
}
