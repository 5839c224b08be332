/*
 * Handles the proceed button of the SSL error dialog by telling the SslErrorHandler to continue
 * loading the page despite the error.
 */
package com.pelrofen.webview;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

 class ProceedClickListener implements DialogInterface.OnClickListener {
    final SslErrorHandler handler;

    ProceedClickListener(WebViewFragment.CustomWebViewClient client, SslErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.proceed();
    }
}
