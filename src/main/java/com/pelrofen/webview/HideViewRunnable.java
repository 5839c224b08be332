/*
 * Sets the fragment's action button to GONE so it no longer takes space in the layout. It touches
 * a view, so it has to run on the UI thread.
 */
package com.pelrofen.webview;

import android.view.View;

class HideViewRunnable implements Runnable {

    final WebViewFragment.JsBridge owner;

    HideViewRunnable(WebViewFragment.JsBridge owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.fragment.actionButton.setVisibility(View.GONE);
    }
}
