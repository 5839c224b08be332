/*
 * Opens the URL stored as the tapped view's default tag through the contact view's openUrl; a
 * non-String tag fails the cast.
 */
package com.pelrofen.camcard.cardinfo.views;

import android.view.View;

class ContactGroupClickListener implements android.view.View.OnClickListener {

    final CardContactViewNewStyle view;

    ContactGroupClickListener(CardContactViewNewStyle view) {
        super();
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        String url = (String) v.getTag();
        view.openUrl(url);
        boolean compactMode = view.compactMode;
    }
}
