package com.pelrofen.camcard.cardholder;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.pelrofen.camcard.StringIds;

/** A mail to the address picked in the card list's chooser, in the mail app the user picks. */
class EmailChooserListener implements DialogInterface.OnClickListener {
    private final CardHolderList list;

    EmailChooserListener(CardHolderList list) {
        this.list = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + list.emails[which]));
        list.startActivity(Intent.createChooser(intent, list.getString(StringIds.title_send_email)));
    }
}
