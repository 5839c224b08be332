package com.pelrofen.camcard.mycard;

import android.database.ContentObserver;
import android.os.Handler;

/** Watches the my-card group's cards: a card added, changed or deleted rebuilds the screen's list. */
class CardObserver extends ContentObserver {
    private final MyCardActivity activity;

    CardObserver(MyCardActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        MyCardActivity.refreshCards(activity);
    }
}
