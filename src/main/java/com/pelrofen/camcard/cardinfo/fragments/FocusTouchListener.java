/*
 * Requests touch-mode focus for the touched view, then returns false so normal touch handling
 * still runs.
 */
package com.pelrofen.camcard.cardinfo.fragments;

import android.view.MotionEvent;
import android.view.View;

class FocusTouchListener implements View.OnTouchListener {
    FocusTouchListener(AbsCardViewFragmentNewStyle fragment) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.requestFocusFromTouch();
        return false;
    }
}
