package com.pelrofen.camcard.cardholder;

import android.content.DialogInterface;

/** The old card view's delete answer: the card now showing is deleted. */
class DeleteCardListener implements DialogInterface.OnClickListener {
    private final ViewCard card;

    DeleteCardListener(ViewCard card) {
        this.card = card;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ViewCard.deleteCard(card, card.mCardId);
    }
}
