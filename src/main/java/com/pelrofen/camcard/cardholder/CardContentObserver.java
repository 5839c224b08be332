package com.pelrofen.camcard.cardholder;

import android.database.ContentObserver;
import android.os.Handler;

/** Watches the old card view's card list: a change (a card saved or recognized) shows the cards again. */
class CardContentObserver extends ContentObserver {
    private final ViewCard card;

    CardContentObserver(ViewCard card, Handler handler) {
        super(handler);
        this.card = card;
    }

    @Override
    public void onChange(boolean selfChange) {
        card.refreshCards();
    }
}
