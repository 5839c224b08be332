/*
 * Touch listener that never consumes events: returning false leaves each touch to other handlers.
 */
package com.pelrofen.camcard;

import android.view.MotionEvent;
import android.view.View;

class PassThroughTouchListener
        implements View.OnTouchListener {
    PassThroughTouchListener(ViewImageActivity activity) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }
}
