/*
 * A Gallery that pauses and resumes a Handler around touches. A down event clears all of the
 * handler's pending callbacks and messages. A matching up event clears them again and sends an
 * empty message with what 0, so the handler's work restarts after the finger lifts. When no
 * handler is set, touch handling is unchanged.
 */
package com.pelrofen.camcard.discoverymodule.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class InfiniteLoopGallery extends Gallery {
    private Handler handler;
    private boolean touchActive = false;

    public InfiniteLoopGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InfiniteLoopGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (handler != null) {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                touchActive = true;
                handler.removeCallbacksAndMessages(null);
            } else if (action == MotionEvent.ACTION_UP) {
                // An up event with no preceding down seen by this view is consumed here and never
                // reaches the Gallery.
                if (!touchActive) {
                    return true;
                }
                touchActive = false;
                handler.removeCallbacksAndMessages(null);
                handler.sendEmptyMessage(0);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        throw null;
    }
}
