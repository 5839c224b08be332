/*
 * Runnable that removes the fragment's action button from the layout by setting it to GONE.
 */
package com.pelrofen.webview;

import android.view.View;

class HideMenuButtonTask implements Runnable {
    final WebViewFragment.JsBridge host;

    HideMenuButtonTask(WebViewFragment.JsBridge jsBridge) {
        this.host = jsBridge;
    }

    @Override
    public void run() {
        // The button may be absent, so null is skipped.
        if (this.host.fragment.actionButton != null) {
            this.host.fragment.actionButton.setVisibility(View.GONE);
        }
    }
}
