package com.pelrofen.camcard.cardholder;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/** The address picked in the card list's chooser opens on the map. */
class AddressChooserListener implements DialogInterface.OnClickListener {
    private final CardHolderList list;

    AddressChooserListener(CardHolderList list) {
        this.list = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        list.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?q=" + Uri.encode(list.addresses[which]))));
    }
}
