package com.pelrofen.camcard.mycard;

import android.view.MotionEvent;
import android.view.View;

/** The touch listener of the my-card screen's card area: its touches go to the card's gesture callback. */
class CardTouchListener implements View.OnTouchListener {
    private final MyCardActivity activity;
    private final CardGestureCallback callback;

    CardTouchListener(MyCardActivity activity, CardGestureCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return callback.onTouchEvent(event);
    }
}
