package com.pelrofen.camcard.cardholder;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Keeps the LinkedIn sign-in pages in the login screen's web view and closes the loading dialog once a page is shown. */
class LinkedInWebViewClient extends WebViewClient {
    private final LinkedInLogin activity;

    LinkedInWebViewClient(LinkedInLogin activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }
}
