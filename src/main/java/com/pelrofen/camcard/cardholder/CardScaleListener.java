package com.pelrofen.camcard.cardholder;

import com.pelrofen.gesture.ScaleDetector;
import com.pelrofen.view.ImageViewTouchBase;

/** The old card view's pinch on the card picture: it zooms between normal size and four times it. */
class CardScaleListener extends ScaleDetector.OnScaleListener {
    private final ViewCard card;

    CardScaleListener(ViewCard card, byte unused) {
        this.card = card;
    }

    @Override
    public boolean onScale(ScaleDetector detector) {
        ImageViewTouchBase image = card.imageViews[card.currentImageIndex];
        if (image == null) {
            return false;
        }
        float scale = Math.max(1.0F, Math.min(4.0F, image.getCurrentScale() * detector.getScaleFactor()));
        image.zoomToPoint(scale, detector.getFocusX(), detector.getFocusY());
        ViewCard.updateNoteButtonVisibility(card, scale);
        return true;
    }
}
