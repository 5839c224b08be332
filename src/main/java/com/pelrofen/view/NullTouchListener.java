/*
 * Touch listener that never consumes an event, so each event goes on to the view's normal
 * handling.
 */
package com.pelrofen.view;

import android.view.MotionEvent;
import android.view.View;

class NullTouchListener implements View.OnTouchListener {

    public boolean onTouch(View view, MotionEvent touch) {
        return false;
    }

    NullTouchListener(ScrollableImageViewTouch imageTouch) {
        super();
    }
}
