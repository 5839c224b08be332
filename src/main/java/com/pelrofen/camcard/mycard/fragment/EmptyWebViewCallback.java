/*
 * Web view action callback whose action does nothing when triggered.
 */
package com.pelrofen.camcard.mycard.fragment;

import com.pelrofen.webview.WebViewActivity;

final class EmptyWebViewCallback implements WebViewActivity.ActionCallback {
    @Override
    public final void onAction() {
    }
}
