/*
 * Dialog button listener that tells the WebView's SSL error handler to proceed with loading
 * despite the certificate error.
 */
package com.pelrofen.webview;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslProceedListener implements DialogInterface.OnClickListener {
    final SslErrorHandler handler;

    SslProceedListener(WebViewFragment.PageWebViewClient pageWebViewClient, SslErrorHandler sslErrorHandler) {
        this.handler = sslErrorHandler;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        handler.proceed();
    }
}
