package com.pelrofen.camcard.cardholder;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/** The address picked in the old card view's chooser opens on the map. */
class AddressSelectListener implements DialogInterface.OnClickListener {
    private final ViewCard card;

    AddressSelectListener(ViewCard card) {
        this.card = card;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        card.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?q=" + Uri.encode(card.addresses[which]))));
    }
}
