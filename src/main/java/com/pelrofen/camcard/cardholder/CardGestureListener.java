package com.pelrofen.camcard.cardholder;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.pelrofen.view.ImageViewTouchBase;

/**
 * The old card view's taps and swipes on the card picture: a sideways fling at normal size shows
 * the next or the previous card, a double tap zooms in (to twice the size, at the tap) or back out,
 * and a drag moves a zoomed picture.
 */
class CardGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final ViewCard card;

    CardGestureListener(ViewCard card, byte unused) {
        this.card = card;
    }

    private ImageViewTouchBase image() {
        return card.imageViews[card.currentImageIndex];
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        ImageViewTouchBase image = image();
        if ((image == null || image.getCurrentScale() <= 1.0F) && Math.abs(velocityX) > Math.abs(velocityY)) {
            ViewCard.showNeighborCard(card, velocityX < 0 ? 1 : -1);
            return true;
        }
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        ImageViewTouchBase image = image();
        if (image == null) {
            return false;
        }
        if (image.getCurrentScale() > 1.0F) {
            image.zoomTo(1.0F);
        } else {
            image.zoomToPoint(2.0F, e.getX(), e.getY());
        }
        ViewCard.updateNoteButtonVisibility(card, image.getCurrentScale());
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        ImageViewTouchBase image = image();
        if (image != null && image.getCurrentScale() > 1.0F) {
            image.panBy(-distanceX, -distanceY);
            return true;
        }
        return false;
    }
}
