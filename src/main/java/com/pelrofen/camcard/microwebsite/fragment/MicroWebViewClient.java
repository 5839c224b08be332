/*
 * Toggles the same fragment progress bar that MicroWebChromeClient fills: it becomes visible when
 * a page starts and is gone when the page finishes.
 */
package com.pelrofen.camcard.microwebsite.fragment;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows the fragment's progress bar while a page of the micro site loads. */
class MicroWebViewClient extends WebViewClient {
    final MicroWebsiteFragment fragment;

    MicroWebViewClient(MicroWebsiteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // A null bar is skipped and the page goes on loading without any indicator.
        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The bar is hidden at finish whatever its progress value, and the next page start shows
        // it again.
        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(View.GONE);
        }
    }
}
