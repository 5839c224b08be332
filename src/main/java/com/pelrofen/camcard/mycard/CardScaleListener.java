package com.pelrofen.camcard.mycard;

import com.pelrofen.gesture.ScaleDetector;
import com.pelrofen.view.ImageViewTouchBase;

/** The my-card screen's pinch on the card: it zooms between normal size and four times it. */
class CardScaleListener extends ScaleDetector.OnScaleListener {
    private final MyCardActivity activity;

    CardScaleListener(MyCardActivity activity, byte unused) {
        this.activity = activity;
    }

    @Override
    public boolean onScale(ScaleDetector detector) {
        ImageViewTouchBase image = activity.cardViews[activity.activeViewIndex];
        if (image == null) {
            return false;
        }
        float scale = Math.max(1.0F, Math.min(4.0F, image.getCurrentScale() * detector.getScaleFactor()));
        image.zoomToPoint(scale, detector.getFocusX(), detector.getFocusY());
        return true;
    }
}
