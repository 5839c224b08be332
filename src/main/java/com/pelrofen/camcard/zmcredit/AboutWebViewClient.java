/*
 * Keeps every link tapped on the about page inside the same WebView by loading it there and
 * reporting the URL as handled.
 */
package com.pelrofen.camcard.zmcredit;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 显示关于芝麻信用的说明的页面的 WebViewClient，针对超链接做了处理
 * 
 */
class AboutWebViewClient extends WebViewClient {

    AboutWebViewClient(AboutZmCreditActivity activity) {

    }

    /**
     * Returning true after loading the URL into the view stops the system from also opening it in
     * an external browser.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
