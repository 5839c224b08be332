/*
 * Posted from the JS bridge so the chrome client's onHideCustomView runs and the page's custom
 * view is left.
 */
package com.pelrofen.webview;

 class HideCustomViewRunnable implements Runnable {
    final WebViewFragment.JsBridge owner;

    HideCustomViewRunnable(WebViewFragment.JsBridge owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.fragment.chromeClient.onHideCustomView();
    }
}
