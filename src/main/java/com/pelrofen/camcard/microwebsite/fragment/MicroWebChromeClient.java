/*
 * Passes each page-loading progress value straight to the fragment's progress bar, which
 * MicroWebViewClient shows and hides.
 */
package com.pelrofen.camcard.microwebsite.fragment;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Moves the fragment's progress bar with the page's loading progress. */
class MicroWebChromeClient extends WebChromeClient {
    final MicroWebsiteFragment fragment;

    MicroWebChromeClient(MicroWebsiteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // A null bar is skipped, so progress reported while the fragment holds no bar is dropped.
        if (fragment.progressBar != null) {
            fragment.progressBar.setProgress(newProgress);
        }
    }
}
