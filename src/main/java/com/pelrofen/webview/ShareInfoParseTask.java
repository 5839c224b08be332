/*
 * Runnable that fills the fragment's shareItem from the page's share URL and the given title,
 * description and image URL, then enables the action button.
 */
package com.pelrofen.webview;

import android.util.Log;

class ShareInfoParseTask implements Runnable {
    final WebViewFragment.JsBridge host;
    final String title;
    final String description;
    final String imageUrl;

    /**
     * 设置分享相关的参数
     */
    ShareInfoParseTask(WebViewFragment.JsBridge host, String title, String description, String imageUrl) {
        this.host = host;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
    }

    @Override
    public void run() {
        // The share URL comes from WebViewHelper applied to the WebView's current URL when the
        // task runs, not when it is constructed.
        UrlShareItem.parseFromHtmlString(this.host.fragment.webView, WebViewHelper.getShareUrl(this.host.fragment.webView.getUrl()), this.title, this.description, this.imageUrl, this.host.fragment.shareItem);
        if (this.host.fragment.actionButton != null) {
            this.host.fragment.actionButton.setEnabled(true);
        }
        Log.d("WebViewFragment", "mIvMoreMenu set enable = true");
    }
}
