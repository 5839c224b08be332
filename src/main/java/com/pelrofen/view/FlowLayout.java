/*
 * Lays children out left to right in a grid of fixed square cells 48 dp wide, wrapping to a new
 * row when a row is full. onMeasure sizes every child to fit one cell and derives the height from
 * the row count. onLayout passes each child's cell offset to AppUtils.scaledDivide to get its
 * position.
 */
package com.pelrofen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.util.AppUtils;

public class FlowLayout extends ViewGroup {

    private int itemWidth;
    private int itemHeight;

    public FlowLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final float density = context.getResources().getDisplayMetrics().density;
        // Example: at density 2 each cell is 96 pixels square.
        itemWidth = (int) (48 * density);
        itemHeight = itemWidth;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = itemWidth;
        final int height = itemHeight;
        int column = (r - l) / width;
        if (column < 0) {
            column = 1;
        }

        final int childCount = getChildCount();
        int columnPos = 0;
        int lineNum = 0;
        int linePos = 0;
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            int childAtMeasuredWidth = childAt.getMeasuredWidth();
            int childAtMeasuredHeight = childAt.getMeasuredHeight();
            // 子控件在所在格子内居中
            int a = AppUtils.scaledDivide(width, childAtMeasuredWidth, 2, columnPos);
            int b2 = AppUtils.scaledDivide(height, childAtMeasuredHeight, 2, linePos);
            childAt.layout(a,
                    b2,
                    childAtMeasuredWidth + a,
                    childAtMeasuredHeight + b2);
            // lineNum is the column index within the row; after the last column, the next child
            // moves down one cell height. If the width fits no whole cell, column is 0 and every
            // child starts its own row.
            if (lineNum >= column - 1) {
                linePos += height;
                columnPos = 0;
                lineNum = 0;
            } else {
                lineNum++;
                columnPos += width;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.AT_MOST);
        final int heightSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.AT_MOST);
        final int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            getChildAt(i).measure(widthSpec, heightSpec);
        }

        // Example: 10 children, 96-pixel cells and at most 400 pixels offered give a width of 400,
        // 4 columns, 3 rows and a requested height of 288.
        final int viewWidth = resolveSize(itemWidth * childCount, widthMeasureSpec);
        final int col = (int) Math.floor((double) viewWidth / (double) itemWidth);
        final int row = (int) Math.ceil((double) childCount / (double) (col == 0 ? 1 : col));
        final int viewHeight = resolveSize(itemHeight * row, heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }
}
