package com.pelrofen.camcard.cardholder;

import android.content.DialogInterface;

/** The second of the card list's name confirmations (12): a yes ends the pending name. */
class SecondConfirmListener implements DialogInterface.OnClickListener {
    private final CardHolderList list;

    SecondConfirmListener(CardHolderList list) {
        this.list = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        list.pendingCardName = null;
        list.refreshCardList();
    }
}
