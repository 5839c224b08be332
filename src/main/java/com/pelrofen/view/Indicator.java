/*
 * Draws one dot per page in a row centred across the view, with the current page's dot in its own
 * colour. setPageCount and setCurrentPage only store state and ask for a redraw. onMeasure takes
 * the height from the dot size, and onDraw places the dots from the width the view was given.
 */
package com.pelrofen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The row of dots under a pager: one dot a page, the current page's dot filled dark, the others
 * light, centred in the view.
 */
public class Indicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pageCount;
    private int currentPage;

    public Indicator(Context context) {
        this(context, null);
    }

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageCount(int count) {
        // Negative counts become 0, and a current page past the new end falls back to the first
        // page, e.g. count 3 with page 5 leaves page 0.
        pageCount = Math.max(count, 0);
        if (currentPage >= pageCount) {
            currentPage = 0;
        }
        requestLayout();
        invalidate();
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setCurrentPage(int page) {
        // Not range-checked: a page outside 0 to pageCount - 1 leaves no dot drawn as current.
        currentPage = page;
        invalidate();
    }

    private float dotRadius() {
        // 4 dp, so 8 px at density 2.
        return 4 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Two dot diameters plus vertical padding; the width is whatever the parent allows.
        int height = (int) (dotRadius() * 4) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = dotRadius();
        float gap = r * 3;
        // First dot's centre: the centres span (pageCount - 1) * gap, centred in the width, e.g.
        // width 300, r 8, gap 24, 3 pages gives 126, 150 and 174; padding is not counted.
        float x = (getWidth() - (pageCount - 1) * gap) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < pageCount; i++) {
            paint.setColor(i == currentPage ? 0xFF1565C0 : 0xFFB0BEC5);
            canvas.drawCircle(x + i * gap, y, r, paint);
        }
    }
}
