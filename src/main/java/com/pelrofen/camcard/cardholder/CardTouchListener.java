package com.pelrofen.camcard.cardholder;

import android.view.MotionEvent;
import android.view.View;

/** The touch listener of the old card view's card area: its touches go to the card's gesture handler. */
class CardTouchListener implements View.OnTouchListener {
    private final ViewCard card;
    private final CardGestureHandler handler;

    CardTouchListener(ViewCard card, CardGestureHandler handler) {
        this.card = card;
        this.handler = handler;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return handler.onTouchEvent(event);
    }
}
