/*
 * Touch listener that passes each event to a wrapped listener and then to the image view's scale
 * and gesture detectors.
 */
package com.pelrofen.view;

import android.view.MotionEvent;
import android.view.View;

class TouchForwardListener implements View.OnTouchListener{
    final ScrollableImageViewTouch imageTouch;
    final View.OnTouchListener delegate;

    TouchForwardListener(ScrollableImageViewTouch imageView, View.OnTouchListener outer) {
        imageTouch = imageView;
        delegate = outer;
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
    	// The wrapped listener's result is ignored, and this method always returns true, so the
    	// view keeps getting the rest of the gesture.
    	delegate.onTouch(view, motionEvent);
        imageTouch.scaleDetector.onTouchEvent(motionEvent);
        // Gesture detection is skipped while a pinch is in progress, so scroll and tap handling do
        // not run during scaling.
        if (!imageTouch.scaleDetector.isInProgress()) {
            imageTouch.gestureDetector.onTouchEvent(motionEvent);
        }
        return true;
    }
}
