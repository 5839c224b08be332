package com.pelrofen.camcard.cardholder;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.pelrofen.camcard.StringIds;

/** A mail to the address picked in the old card view's chooser, in the mail app the user picks. */
class EmailSelectListener implements DialogInterface.OnClickListener {
    private final ViewCard card;

    EmailSelectListener(ViewCard card) {
        this.card = card;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:" + card.emails[which]));
        card.startActivity(Intent.createChooser(emailIntent, card.getString(StringIds.chooserEmail)));
    }
}
