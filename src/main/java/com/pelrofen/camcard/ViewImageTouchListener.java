/*
 * Touch handler for the image viewer that passes each event to a wrapped listener and to the scale
 * detector, and to the gesture detector only while no pinch is in progress.
 */
package com.pelrofen.camcard;

import android.view.MotionEvent;
import android.view.View;

class ViewImageTouchListener implements View.OnTouchListener {
    final ViewImageActivity activity;
    final View.OnTouchListener listener;

    ViewImageTouchListener(ViewImageActivity viewImageActivity, View.OnTouchListener onTouchListener) {
        this.activity = viewImageActivity;
        this.listener = onTouchListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        this.listener.onTouch(view, motionEvent);
        this.activity.scaleDetector.onTouchEvent(motionEvent);
        if (!this.activity.scaleDetector.isInProgress()) {
            this.activity.gestureDetector.onTouchEvent(motionEvent);
        }
        // Every event is consumed, whatever the detectors did with it.
        return true;
    }
}
