package com.pelrofen.camcard.cardholder;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelrofen.camcard.StringIds;

/** A message to the number picked in the old card view's chooser, in the messaging app the user picks. */
class SmsSelectListener implements DialogInterface.OnClickListener {
    private final ViewCard card;

    SmsSelectListener(ViewCard card) {
        this.card = card;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        smsIntent.setType("vnd.android-dir/mms-sms");
        smsIntent.putExtra("address", card.phones[which]);
        card.startActivity(Intent.createChooser(smsIntent, card.getString(StringIds.chooserSMS)));
    }
}
