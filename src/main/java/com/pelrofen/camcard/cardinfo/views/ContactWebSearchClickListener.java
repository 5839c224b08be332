/*
 * Opens an in-app web view on a Google search for the name held as the tapped view's default tag.
 */
package com.pelrofen.camcard.cardinfo.views;

import android.view.View;

import app.util.AppUtils;

import com.pelrofen.webview.WebViewActivity;

class ContactWebSearchClickListener implements android.view.View.OnClickListener {

    final CardContactViewNewStyle view;

    ContactWebSearchClickListener(CardContactViewNewStyle view) {
        super();
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        String name = (String) v.getTag();
        // The name is percent-escaped first, so a name containing spaces or & stays one query
        // value.
        String url = AppUtils.concatTwo("https://www.google.com/search?q=", android.net.Uri.encode(name));
        WebViewActivity.startWithSearch(view.getContext(), url, name);
        boolean compactMode = view.compactMode;
    }
}
