package com.pelrofen.camcard.mycard;

import android.view.MotionEvent;

/**
 * Hands the my-card screen's touches on the card to its pinch detector and, when no pinch is
 * going on, to its tap and swipe detector.
 */
class CardGestureCallback {
    private final MyCardActivity activity;

    CardGestureCallback(MyCardActivity activity) {
        this.activity = activity;
    }

    boolean onTouchEvent(MotionEvent event) {
        boolean handled = activity.swipeDetector != null && activity.swipeDetector.onTouchEvent(event);
        if (activity.swipeDetector == null || !activity.swipeDetector.isInProgress()) {
            handled |= activity.gestureDetector != null && activity.gestureDetector.onTouchEvent(event);
        }
        return handled;
    }
}
