/*
 * Link listener for a LableTextView: a URL click opens WebViewActivity with its more menu from the
 * view's context, while onLinkClick does nothing.
 */
package com.pelrofen.camcard.infoflow.view;

import com.pelrofen.webview.WebViewActivity;

class LableTextLinkListener implements LinkUtils.OnLinkClickListener {
    final LableTextView textView;

    LableTextLinkListener(LableTextView lableTextView) {
        textView = lableTextView;
    }

    public void onLinkClick() {

    }

    public void onUrlClick(String s) {
        WebViewActivity.startWithMoreMenu(textView.getContext(), s, true);
    }
}
