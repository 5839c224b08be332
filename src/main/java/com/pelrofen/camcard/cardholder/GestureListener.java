package com.pelrofen.camcard.cardholder;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Sees a MulSelectListView's touches first: it keeps the row that a touch went down on in the
 * list's flags (getFlags, the position that the card holder returns to; -1 off the rows) and
 * leaves the touch to the list.
 */
class GestureListener extends GestureDetector.SimpleOnGestureListener {
    private final MulSelectListView listView;

    GestureListener(MulSelectListView listView) {
        this.listView = listView;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        listView.flags = listView.pointToPosition((int) e.getX(), (int) e.getY());
        return false;
    }
}
