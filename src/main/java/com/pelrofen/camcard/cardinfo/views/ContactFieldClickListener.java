/*
 * Starts an email to the address kept as the tapped view's default tag, using the contact view's
 * sendEmail.
 */
package com.pelrofen.camcard.cardinfo.views;

import android.view.View;

class ContactFieldClickListener implements android.view.View.OnClickListener {

    final CardContactViewNewStyle view;

    ContactFieldClickListener(CardContactViewNewStyle view) {
        super();
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        String email = (String) v.getTag();
        view.sendEmail(email);
        boolean compactMode = view.compactMode;
    }
}
