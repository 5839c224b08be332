package com.pelrofen.camcard.cardholder;

import android.view.MotionEvent;

/**
 * Hands the old card view's touches on the card to its pinch detector and, when no pinch is going
 * on, to its tap and swipe detector; the last touch point is kept in lastX/lastY.
 */
class CardGestureHandler {
    private final ViewCard card;

    CardGestureHandler(ViewCard card) {
        this.card = card;
    }

    boolean onTouchEvent(MotionEvent event) {
        card.lastX = (int) event.getX();
        card.lastY = (int) event.getY();
        boolean handled = card.scaleDetector != null && card.scaleDetector.onTouchEvent(event);
        if (card.scaleDetector == null || !card.scaleDetector.isInProgress()) {
            handled |= card.gestureDetector != null && card.gestureDetector.onTouchEvent(event);
        }
        return handled;
    }
}
