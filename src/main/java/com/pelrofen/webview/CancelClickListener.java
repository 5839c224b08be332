/*
 * Handles the cancel button of an SSL error dialog: the load is refused, then the WebView goes
 * back one page or, with no history, the hosting activity is closed.
 */
package com.pelrofen.webview;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

 class CancelClickListener implements DialogInterface.OnClickListener {
    final WebViewFragment.CustomWebViewClient owner;
    final SslErrorHandler handler;
    final WebView view;

    CancelClickListener(WebViewFragment.CustomWebViewClient owner, SslErrorHandler handler, WebView view) {
        this.owner = owner;
        this.handler = handler;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Answers the pending SSL error by refusing the load before navigating away.
        handler.cancel();
        if (view.canGoBack()) {
            view.goBack();
        } else {
            owner.fragment.getActivity().finish();
        }
    }
}
