/*
 * A horizontally scrolling container holding one TabStrip that fills the viewport width. When
 * attached with viewPager non-null, it scrolls so the current page's tab is in view, leaving
 * tabPadding of room on its left except for the first tab.
 */
package com.pelrofen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.HorizontalScrollView;

import androidx.viewpager.widget.ViewPager;

public class SlidingTabLayout extends HorizontalScrollView {
    private final TabStrip tabStrip;

    private int tabPadding;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        SparseArray<String> idNames = new SparseArray<String>();

        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);

        float density = getResources().getDisplayMetrics().density;
        // 24 density-independent units in pixels, e.g. 48 at density 2.0.
        this.tabPadding = (int) (24 * density);
        this.tabStrip = new TabStrip(context);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        addView(this.tabStrip, -1, -2);
    }


    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    // scroll so that the tab of the current page is in view
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            int current = viewPager
                    .getCurrentItem();
            int stripCount = tabStrip.getChildCount();
            int position = current;
            // The range check skips an empty strip and a current page beyond the tab count.
            if (stripCount != 0 && current >= 0 && current < stripCount) {
                View selectedTitle = tabStrip.getChildAt(position);
                if (selectedTitle != null) {
                    int x = 0 + selectedTitle.getLeft();
                    // E.g. a tab whose left is 300 at density 2.0 scrolls to 252; the first tab
                    // scrolls to its own left with no padding.
                    scrollTo(position > 0 ? x - tabPadding : x, 0);
                }
            }
        }
    }

    public interface TabStripListener {

    }
}
