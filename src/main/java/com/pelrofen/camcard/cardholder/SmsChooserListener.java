package com.pelrofen.camcard.cardholder;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelrofen.camcard.StringIds;

/** A message to the number picked in the card list's chooser, in the messaging app the user picks. */
class SmsChooserListener implements DialogInterface.OnClickListener {
    private final CardHolderList list;

    SmsChooserListener(CardHolderList list) {
        this.list = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType("vnd.android-dir/mms-sms");
        intent.putExtra("address", list.phoneNumbers[which]);
        list.startActivity(Intent.createChooser(intent, list.getString(StringIds.title_send_sms)));
    }
}
