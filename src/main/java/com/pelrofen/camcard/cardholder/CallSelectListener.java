package com.pelrofen.camcard.cardholder;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/** The number picked in the old card view's call chooser is dialled (phoneLabels line up with phones). */
class CallSelectListener implements DialogInterface.OnClickListener {
    private final ViewCard card;

    CallSelectListener(ViewCard card) {
        this.card = card;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            card.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + card.phones[which])));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
