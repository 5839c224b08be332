package com.pelrofen.camcard.mycard;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.pelrofen.view.ImageViewTouchBase;

/**
 * The my-card screen's taps and swipes on the card: a sideways fling at normal size shows the next
 * or the previous entry, a tap on the add-card entry offers the card sources, a double tap zooms
 * in (twice the size, at the tap) or back out, and a drag moves a zoomed picture.
 */
class CardGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final MyCardActivity activity;

    CardGestureListener(MyCardActivity activity, byte unused) {
        this.activity = activity;
    }

    private ImageViewTouchBase image() {
        return activity.cardViews[activity.activeViewIndex];
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        ImageViewTouchBase image = image();
        if ((image == null || image.getCurrentScale() <= 1.0F) && Math.abs(velocityX) > Math.abs(velocityY)) {
            MyCardActivity.showCardByOffset(activity, velocityX < 0 ? 1 : -1);
            return true;
        }
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (((MyCardItem) activity.cards.get(activity.currentIndex)).id == -1L) {
            activity.showCardSourceDialog();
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
