/*
 * A RelativeLayout that reports each size change to an optional listener. Other views can then
 * react when the layout is resized.
 */
package com.pelrofen.camcard.chat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Adds an "onSizeChanged" callback, invoked after the original RelativeLayout handling.
 * 
 *
 */
public class WrapRelativeLayout extends RelativeLayout {
    
    private OnSizeChangedListener sizeListener = null;
    
    public interface OnSizeChangedListener {
        public void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    public WrapRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WrapRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapRelativeLayout(Context context) {
        super(context);
    }

    public void setSizeChangedListener(OnSizeChangedListener listener) {
        sizeListener = listener;
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The listener is called only after RelativeLayout has handled the change, so the new size
        // is already applied.
        super.onSizeChanged(w, h, oldw, oldh);
        // Without a listener, size changes are only handled by RelativeLayout.
        if (sizeListener != null) {
            sizeListener.onSizeChanged(w, h, oldw, oldh);
        }
    }
}
