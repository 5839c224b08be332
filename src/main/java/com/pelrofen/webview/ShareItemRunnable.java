/*
 * Fills the fragment's share item from the page's title, description and image, then re-enables
 * the action button so the share menu can be used.
 */
package com.pelrofen.webview;

import android.util.Log;

 class ShareItemRunnable implements Runnable {
    final WebViewFragment.JsBridge owner;
    final String title;
    final String description;
    final String imageUrl;

    ShareItemRunnable(WebViewFragment.JsBridge owner, String title, String description, String imageUrl) {
        this.owner = owner;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
    }

    @Override
    public void run() {
        // fragment.shareItem is handed to parseFromHtmlString together with the sharable form of
        // the current page URL from getSharableUrl.
        UrlShareItem.parseFromHtmlString(owner.fragment.webView, WebViewUtils.getSharableUrl(owner.fragment.webView.getUrl()), title,
                description, imageUrl, owner.fragment.shareItem);
        if (owner.fragment.actionButton != null) {
            owner.fragment.actionButton.setEnabled(true);
        }
        Log.d("WebViewFragment", "mIvMoreMenu set enable = true");
    }
}
