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
        // The default tag must be the address as a String, which opens on a map.
        String address = (String) v.getTag();
        view.openValue(address);
        boolean compactMode = view.compactMode;
    }
}
