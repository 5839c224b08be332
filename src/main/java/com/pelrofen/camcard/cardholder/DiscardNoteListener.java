package com.pelrofen.camcard.cardholder;

import android.content.DialogInterface;
import android.view.View;

import com.pelrofen.camcard.ViewIds;

/** The old card view's unsaved-note answer "delete": the edits are dropped and the card shows again. */
class DiscardNoteListener implements DialogInterface.OnClickListener {
    private final ViewCard card;

    DiscardNoteListener(ViewCard card) {
        this.card = card;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        card.findViewById(ViewIds.card_view_layout).setVisibility(View.VISIBLE);
        card.findViewById(ViewIds.card_button_layout).setVisibility(View.VISIBLE);
        card.findViewById(ViewIds.note_layout).setVisibility(View.GONE);
    }
}
