package com.pelrofen.camcard;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The help screen's page client: a link in the FAQ or the online help opens in the same WebView,
 * so Back (HelpActivity4New.onBackPressed) closes the page over the help menu.
 */
class HelpWebViewClient extends WebViewClient {
    final HelpActivity4New activity;

    HelpWebViewClient(HelpActivity4New activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
