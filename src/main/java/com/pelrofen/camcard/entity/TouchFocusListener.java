/*
 * Requests focus for a view when a touch starts and returns false, so the view still handles the
 * touch itself; the entry passed in is not used.
 */
package com.pelrofen.camcard.entity;

import android.view.MotionEvent;
import android.view.View;

class TouchFocusListener implements View.OnTouchListener {

    TouchFocusListener(ContactEntry entry) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.requestFocus();
        }
        return false;
    }
}
