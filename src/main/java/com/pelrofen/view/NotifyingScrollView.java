/*
 * Scroll view that forwards scroll changes and the end of a touch scroll to a host object held by
 * its listener. It can also turn off its fading edges on older platforms.
 */
package com.pelrofen.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class NotifyingScrollView extends ScrollView {

    private boolean fadingEdgeEnabled = true;

    /**
        * Interface definition for a callback to be invoked when the scrolling
         * position changes.
        */
     public interface ScrollListener {

     }
     private ScrollListener scrollListener;
	 private boolean scrolledSinceTouch;

	public NotifyingScrollView(Context context, AttributeSet attrs) {
          super(context, attrs);
     }

	public NotifyingScrollView(Context context, AttributeSet attrs, int defStyle) {
          super(context, attrs, defStyle);
     }


    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        // The fade is only turned off below API 14; on newer versions the flag has no effect.
        if (!fadingEdgeEnabled && Build.VERSION.SDK_INT < 14) {
            return 0.0f;
        }
        return super.getBottomFadingEdgeStrength();
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        if (!fadingEdgeEnabled && Build.VERSION.SDK_INT < 14) {
            return 0.0f;
        }
        return super.getTopFadingEdgeStrength();
    }

    @Override
    protected void onScrollChanged(int l, int y, int oldl, int oldy) {
        super.onScrollChanged(l, y, oldl, oldy);
		scrolledSinceTouch = true;
        if (scrollListener != null) {
            // The listener must be a ScrollListenerBridge, or this cast throws.
            ScrollListenerBridge bridge = (ScrollListenerBridge) scrollListener;

            // Negative y is over-scroll past the top, which uses maxOffset minus pendingDelta.
            // Otherwise the offset is the change since the last call; for example, lastScrollY 100
            // and y 130 give -30.
            if (y < 0) {
                ScrollHost.updateOffset(bridge.host, bridge.host.maxOffset - bridge.host.pendingDelta);
            } else {
                ScrollHost.updateOffset(bridge.host, bridge.host.lastScrollY - y);
            }
            // At or above the top, the pending delta is cleared, so the flag check below compares
            // 0 with -y.
            if (y <= 0) {
                bridge.host.pendingDelta = 0;
            }

            ScrollHost.updateFlag(bridge.host, bridge.host.pendingDelta <= -y);
            // Stored so the next call can compute its delta.
            bridge.host.lastScrollY = y;
        }
    }

	@Override public boolean onTouchEvent(MotionEvent ev) {
		boolean value = super.onTouchEvent(ev);
		// Scroll end is reported once per lift, and only if the view scrolled since the last
		// report, so a plain tap reports nothing.
		if (ev.getAction() == MotionEvent.ACTION_UP && scrollListener != null && scrolledSinceTouch) {
			scrolledSinceTouch = false;
			ScrollHost.onScrollEnd(((ScrollListenerBridge) scrollListener).host);
		}
		return value;
	}
}
