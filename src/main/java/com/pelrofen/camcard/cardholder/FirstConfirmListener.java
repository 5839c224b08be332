package com.pelrofen.camcard.cardholder;

import android.content.DialogInterface;

/** The first of the card list's two name confirmations (11): a yes asks the second (12). */
class FirstConfirmListener implements DialogInterface.OnClickListener {
    private final CardHolderList list;

    FirstConfirmListener(CardHolderList list) {
        this.list = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        list.showDialog(12);
    }
}
