package com.pelrofen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that never intercepts touch events, leaving them to its children.
 */

public class ScrollViewEdit extends ScrollView{
    
    public ScrollViewEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Because interception is refused, this view scrolls only from touches its children leave
     * unconsumed.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }
}
