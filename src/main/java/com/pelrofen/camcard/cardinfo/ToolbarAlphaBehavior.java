/*
 * Fades the toolbar's background in as nested content scrolls. The behavior accepts every nested
 * scroll and adds each consumed vertical distance to a running total. That total maps to alpha 0
 * at or above the top and 255 once it reaches the card height minus the toolbar height.
 */
package com.pelrofen.camcard.cardinfo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.pelrofen.BCRLite.R;

public class ToolbarAlphaBehavior extends CoordinatorLayout.Behavior<Toolbar> {

    private int scrollY = 0;
    private int minOffset = 0;
    private int maxOffset = 0;
    private Context context;

    public ToolbarAlphaBehavior(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        this.context = context;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, Toolbar toolbar,
                                       View directTargetChild, View target, int axes) {
        return true;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout parent, Toolbar child,
                               View target, int dxConsumed, int dyConsumed,
                               int dxUnconsumed, int dyUnconsumed) {

        minOffset = 0; //滑到最顶部的 offset
        // Recomputed on every scroll event from the toolbar's current height.
        maxOffset = context.getResources().getDimensionPixelOffset(R.dimen.cardview_card_height)
                - child.getHeight();//滑到最底部的 offset

        // scrollY is never reset, so it tracks the net consumed scroll since the behavior was
        // created; scrolling up subtracts from it.
        scrollY += dyConsumed; // 累计的Y轴滑动距离

        if(scrollY <= minOffset){
            //小于最小，toolbar完全透明
            child.getBackground().setAlpha(0x00);
        } else if(scrollY > minOffset && scrollY < maxOffset){
            //处于可变区间内，toolbar透明度渐变
            int alpha = Math.round((float) (scrollY - minOffset) / maxOffset * 255.0F);
            // For example, a 600 px card and a 100 px toolbar give maxOffset 500, and scrollY 250
            // gives round(250 / 500 × 255) = 128.
            child.getBackground().setAlpha(alpha);
            return;
        } else if (scrollY >= maxOffset) {
            // 若不在渐变区间内且现在的offset大于了最大值，toolbar不透明
            child.getBackground().setAlpha(0xFF);
        }
    }

}
