/*
 * Dialog button handler for an SSL error: it cancels the pending load, then leaves the failing
 * page by going back or closing the activity.
 */
package com.pelrofen.webview;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

class SslErrorClickListener implements DialogInterface.OnClickListener {
    final WebViewFragment.PageWebViewClient host;
    final SslErrorHandler sslHandler;
    final WebView webView;

    SslErrorClickListener(WebViewFragment.PageWebViewClient host, SslErrorHandler sslHandler, WebView webView) {
        this.host = host;
        this.sslHandler = sslHandler;
        this.webView = webView;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.sslHandler.cancel();
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            // With no history to return to, the whole activity is finished instead.
            this.host.fragment.getActivity().finish();
        }
    }
}
