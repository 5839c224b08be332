/*
 * Wraps Android's ScaleGestureDetector so that its listener receives this wrapper rather than the
 * platform detector. Each platform callback is forwarded with ScaleDetector.this, and the getters
 * read the current gesture straight from the wrapped detector. Nothing is reported unless the
 * caller feeds touch events through onTouchEvent.
 */
package com.pelrofen.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Tells its listener of two-finger pinches, with the scale factor of each step.
 */
public class ScaleDetector {

    /** Override what is wanted; onScale returns whether the step was used. */
    public static class OnScaleListener {

        public boolean onScale(ScaleDetector detector) {
            // By default a step is not consumed, so the platform keeps accumulating the scale
            // factor until an override returns true.
            return false;
        }

        public boolean onScaleBegin(ScaleDetector detector) {
            // Returning true lets the pinch go on; false makes the platform ignore the rest of it.
            return true;
        }

        public void onScaleEnd(ScaleDetector detector) {
        }
    }

    private final ScaleGestureDetector detector;

    public ScaleDetector(Context context, final OnScaleListener listener) {
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                return listener.onScale(ScaleDetector.this);
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector d) {
                return listener.onScaleBegin(ScaleDetector.this);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector d) {
                listener.onScaleEnd(ScaleDetector.this);
            }
        });
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    public boolean isInProgress() {
        return detector.isInProgress();
    }

    /**
     * This is the ratio of the current finger span to the last consumed one. For example, fingers
     * moving from 100 px to 110 px apart give 1.1.
     */
    public float getScaleFactor() {
        return detector.getScaleFactor();
    }

    /**
     * The focal point is the middle of the pinch, in the coordinates of the events passed to
     * onTouchEvent.
     */
    public float getFocusX() {
        return detector.getFocusX();
    }

    public float getFocusY() {
        return detector.getFocusY();
    }
}
