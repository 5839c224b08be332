/*
 * Runnable that asks the fragment's chromeClient to hide its custom view through onHideCustomView.
 */
package com.pelrofen.webview;

class HideCustomViewTask implements Runnable {
    final WebViewFragment.JsBridge host;

    HideCustomViewTask(WebViewFragment.JsBridge host) {
        this.host = host;
    }

    @Override
    public void run() {
        this.host.fragment.chromeClient.onHideCustomView();
    }
}
