package com.pelrofen.camcard.cardholder;

import android.content.DialogInterface;

/** The old card view's answer to a ViewCardDialog: the dialog closes and the card stays shown. */
class ViewCardDialogListener implements DialogInterface.OnClickListener {
    private final ViewCard card;

    ViewCardDialogListener(ViewCard card) {
        this.card = card;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
