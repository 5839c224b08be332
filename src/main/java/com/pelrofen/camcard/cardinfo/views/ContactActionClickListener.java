/*
 * Dials the phone number stored as the tapped view's default tag, using the owning contact view's
 * dial method.
 */
package com.pelrofen.camcard.cardinfo.views;

import android.view.View;

class ContactActionClickListener implements android.view.View.OnClickListener {

    final CardContactViewNewStyle view;

    ContactActionClickListener(CardContactViewNewStyle view) {
        super();
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        boolean compactMode = view.compactMode;
        String phoneValue = (String) v.getTag();
        view.dial(phoneValue);
    }
}
