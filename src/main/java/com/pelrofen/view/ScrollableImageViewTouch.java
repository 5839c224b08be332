package com.pelrofen.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.pelrofen.gesture.ScaleDetector;

/**
 * A card image that can be panned, pinched and double-tapped when scrolling is on, and brought to
 * a field's area of the card.
 */
public class ScrollableImageViewTouch extends ImageViewTouch {

    /** The largest share of the view a shown area takes. */
    static final float AREA_SHARE = 0.8f;

    GestureDetector gestureDetector;
    ScaleDetector scaleDetector;
    private OnTouchListener outerListener;

    public ScrollableImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollableImageViewTouch(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                panBy(-distanceX, -distanceY);
                center(true, true);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getCurrentScale() > 1f) {
                    zoomTo(1f);
                } else {
                    zoomToPoint(Math.min(2f, maxZoom), e.getX(), e.getY());
                }
                return true;
            }
        });
        scaleDetector = new ScaleDetector(context, new ScaleDetector.OnScaleListener() {
            @Override
            public boolean onScale(ScaleDetector detector) {
                float scale = Math.max(1f, getCurrentScale() * detector.getScaleFactor());
                zoomToPoint(scale, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        setScrollEnabled(true);
    }

    /** The caller's listener sees every touch first; the gestures come after it. */
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        outerListener = l;
        super.setOnTouchListener(new TouchForwardListener(this, l != null ? l : new NullTouchListener(this)));
    }

    /** Off: touches go through to what is under the image, and it neither pans nor zooms. */
    public void setScrollEnabled(boolean enabled) {
        if (enabled) {
            setOnTouchListener(outerListener);
        } else {
            super.setOnTouchListener(new NullTouchListener(this));
        }
    }

    /**
     * Zooms in and pans so that the area (x, y, width, height of the original image, turned into
     * this bitmap's coordinates by imageMatrix when given) fills most of the view. A field with no
     * place on the card (-1,-1,-1,-1) leaves the picture as it is.
     */
    public void animateToRect(int[] values, Matrix imageMatrix) {
        if (values == null || values.length < 4 || values[2] <= 0 || values[3] <= 0 || rotatedBitmap.getBitmap() == null || getWidth() <= 0) {
            return;
        }
        if (isLayoutRequested()) {
            // the view is about to take a new size (the editor sizes it as the keyboard opens): the area fits that one
            onLayoutRunnable = () -> showArea(values, imageMatrix);
            return;
        }
        showArea(values, imageMatrix);
    }

    private void showArea(int[] values, Matrix imageMatrix) {
        RectF area = new RectF(values[0], values[1], values[0] + values[2], values[1] + values[3]);
        if (imageMatrix != null) {
            imageMatrix.mapRect(area);
        }
        RectF shown = new RectF(area);
        getImageViewMatrix().mapRect(shown);
        if (shown.width() <= 0 || shown.height() <= 0) {
            return;
        }
        float scale = getCurrentScale()
                * Math.min(getWidth() * AREA_SHARE / shown.width(), getHeight() * AREA_SHARE / shown.height());
        scale = Math.max(1f, Math.min(scale, maxZoom));
        zoomToCenter(scale, shown.centerX(), shown.centerY());
        RectF after = new RectF(area);
        getImageViewMatrix().mapRect(after);
        panBy(getWidth() / 2f - after.centerX(), getHeight() / 2f - after.centerY());
        center(true, true);
    }
}
