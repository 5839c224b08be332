/*
 * Link callback for the full-text screen. A tapped URL opens in WebViewActivity through
 * startWithMoreMenu with the flag true, while onLinkClick does nothing.
 */
package com.pelrofen.camcard.infoflow;

import com.pelrofen.camcard.infoflow.view.LinkUtils;
import com.pelrofen.webview.WebViewActivity;

class LinkClickCallback implements LinkUtils.OnLinkClickListener {

    final InfoFlowAllTextContentActivity activity;

    LinkClickCallback(InfoFlowAllTextContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLinkClick() {
    }

    @Override
    public void onUrlClick(String url) {
        WebViewActivity.startWithMoreMenu(this.activity, url, true);
    }
}
