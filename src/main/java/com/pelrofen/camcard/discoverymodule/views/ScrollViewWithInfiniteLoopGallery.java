/*
 * A ScrollView with fading edges turned off that forwards every scroll change to one registered
 * listener, after the ScrollView's own handling. MyHoveringScrollView registers itself here so
 * that scrolling drives its hover updates.
 */
package com.pelrofen.camcard.discoverymodule.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollViewWithInfiniteLoopGallery extends ScrollView {
    private ScrollListener listener;

    public ScrollViewWithInfiniteLoopGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFadingEdgeLength(0);
    }

    public ScrollViewWithInfiniteLoopGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFadingEdgeLength(0);
    }

    public ScrollViewWithInfiniteLoopGallery(Context context) {
        super(context);
        setFadingEdgeLength(0);
    }

    /**
     * Only one listener is kept. A new call replaces the previous listener, and passing null stops
     * forwarding.
     */
    public void setListener(ScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(listener != null) {
            listener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    /**
     * Callback that receives the new and previous horizontal and vertical scroll offsets.
     */
    public interface ScrollListener {
        public void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
