/*
 * A GridView that measures itself tall enough to show every row at once, for use inside a
 * scrolling parent.
 */
package com.pelrofen.camcard.chat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * A GridView that can undo its scroll function. All items will be displayed.
 * 
 *
 */
public class NoScrollGridView extends GridView {

    private boolean inMeasure = false;

    
    public NoScrollGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec given by the parent is ignored. The grid gets a very large AT_MOST
        // height, so it sizes itself to all of its rows.
        int measuredHeightSpec = View.MeasureSpec.makeMeasureSpec(536870911, View.MeasureSpec.AT_MOST);  
        super.onMeasure(widthMeasureSpec, measuredHeightSpec); 
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }
}
