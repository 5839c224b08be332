package com.pelrofen.camcard.cardholder;

import android.content.DialogInterface;

/** The old card view's unsaved-note answer "cancel": the question closes and the note editor stays open. */
class KeepNoteListener implements DialogInterface.OnClickListener {
    private final ViewCard card;

    KeepNoteListener(ViewCard card) {
        this.card = card;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        card.dismissDialog(4);
    }
}
