/*
 * Once a token is ready, puts it into the owner's URL in place of %token% and opens the result in
 * WebViewActivity with the more menu.
 */
package com.pelrofen.camcard;

import com.pelrofen.log.LogAgent2;
import com.pelrofen.webview.WebViewActivity;

class TokenWebViewCallback implements Util.TokenCallback {
    final ConfirmCallback owner;

    TokenWebViewCallback(ConfirmCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onTokenReady(String token) {
        String url = this.owner.url;
        // A null token becomes empty, so the placeholder is removed instead of being replaced by
        // the text null.
        if (token == null) {
            token = "";
        }
        String replace = url.replace("%token%", token);
        LogAgent2.traceWithData(201218, replace);
        WebViewActivity.startWithMoreMenu(this.owner.activity, replace, true);
    }
}
