package com.pelrofen.camcard.cardinfo.views;

import android.view.View;

class ContactTagClickListener implements android.view.View.OnClickListener {

    final CardContactViewNewStyle view;

    ContactTagClickListener(CardContactViewNewStyle view) {
        super();
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // The default tag must be a String holding JSON, which handleTag receives unchanged.
        String json = (String) v.getTag();
        view.handleTag(json);
        boolean compactMode = view.compactMode;
    }
}
