package com.pelrofen.camcard.cardholder;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/** The number picked in the card list's call chooser is dialled (phoneLabels line up with phoneNumbers). */
class PhoneChooserListener implements DialogInterface.OnClickListener {
    private final CardHolderList list;

    PhoneChooserListener(CardHolderList list) {
        this.list = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            list.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + list.phoneNumbers[which])));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
