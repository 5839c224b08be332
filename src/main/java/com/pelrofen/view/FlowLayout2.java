/*
 * Places children in rows from left to right, starting a new row when the next child, counted with
 * its horizontal margins, would pass the width inside the padding. onMeasure runs this wrapping to
 * size the group. onLayout runs it again to fill lineViews and lineHeights, then places each child
 * centred vertically in its row. Both addView overrides keep a trailing AutoCompleteTextView last
 * by inserting new children in front of it. setAutoCompleteIndex sets the child count at which
 * that view is replaced instead.
 */
package com.pelrofen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout2 extends ViewGroup {
    /**
     * Child count at which addView replaces the trailing AutoCompleteTextView; the default -1
     * never matches, because the check runs only when the count is above 0.
     */
    private int autoCompleteIndex = -1;
    /**
     * Rows from the last onLayout; lineHeights holds the height of the row at the same index, and
     * both lists are cleared and rebuilt on each layout.
     */
    private List<List<View>> lineViews = null;
    private List<Integer> lineHeights = null;

    public FlowLayout2(Context context) {
        super(context);
        lineViews = new ArrayList<List<View>>();
        lineHeights = new ArrayList<Integer>();
    }

    public FlowLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
        lineViews = new ArrayList<List<View>>();
        lineHeights = new ArrayList<Integer>();
    }

    /**
     * Removes the child at index and adds it again through the addView(View) override, so it moves
     * to the end, or to just before a trailing AutoCompleteTextView; an index out of range is
     * ignored.
     */
    public void bringChildToFront(int index) {
        int count = getChildCount();
        if (index < count && index > -1) {
            View view = getChildAt(index);
            this.removeView(view);
            this.addView(view);
        }
    }

    @Override
    public void addView(View child) {
        int count = getChildCount();
        if (count > 0) {
            View view = getChildAt(count - 1);
            if (view instanceof AutoCompleteTextView) {
                // Example with index 5: four children plus the AutoCompleteTextView make count 5,
                // so index 4, the AutoCompleteTextView itself, is removed, and the new child is
                // inserted at 4, which is now the end.
                if (count == this.autoCompleteIndex) {
                    super.removeViewAt(this.autoCompleteIndex - 1);
                }
                super.addView(child, count - 1);
            } else {
                super.addView(child);
            }
        } else {
            super.addView(child);
        }
    }

    @Override
    public void addView(View child, LayoutParams params) {
        int count = getChildCount();
        if (count > 0) {
            View view = getChildAt(count - 1);
            if (view instanceof AutoCompleteTextView) {
                if (count == this.autoCompleteIndex) {
                    super.removeViewAt(this.autoCompleteIndex - 1);
                }
                super.addView(child, count - 1, params);
            } else {
                super.addView(child, params);
            }
        } else {
            super.addView(child, params);
        }
    }

    public void setAutoCompleteIndex(int index) {
        this.autoCompleteIndex = index;
    }

    /**
     * Children declared in XML get MarginLayoutParams, so their margins are read; children holding
     * plain LayoutParams pass the instanceof checks below with no margins counted.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int count = getChildCount();
        if (count > 0) {
            final int topPadding = getPaddingTop();
            final int leftPadding = getPaddingLeft();
            final int rightPadding = getPaddingRight();
            List<View> lineList = null;
            lineViews.clear();
            lineHeights.clear();

            // xmax is the inner right edge in this view's coordinates, used below to clamp
            // children that overflow.
            int xlimit = getWidth() - leftPadding - rightPadding;
            int xmax = getWidth() - rightPadding;
            int lineHeight = 0;
            int lineWidth = 0;
            lineList = new ArrayList<View>();

            for (int i = 0; i < count; i++) {

                final View view = getChildAt(i);
                // skip views that are gone
                if (view.getVisibility() != GONE) {
                    MarginLayoutParams margin = null;

                    int width = view.getMeasuredWidth();
                    int height = view.getMeasuredHeight();

                    final LayoutParams params = view.getLayoutParams();
                    if ((params != null)
                            && (params instanceof MarginLayoutParams)) {
                        margin = (MarginLayoutParams) params;
                        width += margin.leftMargin + margin.rightMargin;
                        height += margin.topMargin + margin.bottomMargin;
                    }

                    // A first child wider than xlimit also triggers this, so an empty row of
                    // height 0 is stored before it.
                    if (lineWidth + width > xlimit) {
                        lineHeights.add(lineHeight);
                        lineViews.add(lineList);
                        lineList = new ArrayList<View>();
                        lineWidth = 0;
                        lineHeight = 0;
                    }

                    lineWidth += width;
                    lineHeight = Math.max(height, lineHeight);
                    lineList.add(view);

                }

            }
            // The open last row is stored here, so even when every child is GONE one empty row is
            // kept.
            lineHeights.add(lineHeight);
            lineViews.add(lineList);

            int lines = lineViews.size();

            int top = topPadding;

            MarginLayoutParams margin = null;
            for (int i = 0; i < lines; i++) {
                List<View> views = lineViews.get(i);
                lineHeight = lineHeights.get(i);
                int childCount = views.size();
                int left = leftPadding;
                for (int j = 0; j < childCount; j++) {
                    final View view = views.get(j);
                    if (view.getVisibility() != GONE) {
                        margin = null;

                        final LayoutParams params = view.getLayoutParams();
                        if ((params != null)
                                && (params instanceof MarginLayoutParams)) {
                            margin = (MarginLayoutParams) params;
                            left += margin.leftMargin;
                        }
                        // lineHeight includes margins: a 40 px child with 10 px top and bottom
                        // margins makes a 60 px row, and a 30 px child in that row starts 15 px
                        // below top.
                        int childTop = top
                                + (lineHeight - view.getMeasuredHeight()) / 2;
                        int right = left + view.getMeasuredWidth();
                        // A child that overflows is narrowed so its right margin still fits, and
                        // it is laid out narrower than it measured; without margin params no clamp
                        // applies.
                        if (margin != null && (right > (xmax - margin.rightMargin))) {
                            right = xmax - margin.rightMargin;
                        }
                        int bottom = childTop + view.getMeasuredHeight();
                        view.layout(left, childTop, right, bottom);
                        left = right;
                        if (margin != null) {
                            left += margin.rightMargin;
                        }
                    }
                }
                top += lineHeight;

            }
        }


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // initial variable
        int paddingBottom = this.getPaddingBottom();
        int paddingTop = this.getPaddingTop();
        int paddingLeft = this.getPaddingLeft();
        int paddingRight = this.getPaddingRight();

        int result_width = 0;
        int result_height = 0;
        int rowHeight = 0;

        // view flow layout
        final int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        final int xLimit = widthSpecSize - paddingLeft - paddingRight;
        // measure all child

        int childCount = getChildCount();
        int startRowX = 0;
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            // measureChild takes this view's padding off the spec but not the child's margins,
            // which are added to the child's size below.
            this.measureChild(view, widthMeasureSpec, heightMeasureSpec);
            int view_width = view.getMeasuredWidth();
            int view_height = view.getMeasuredHeight();

            final LayoutParams params = view.getLayoutParams();
            if (view.getLayoutParams() != null
                    && (params instanceof MarginLayoutParams)) {
                MarginLayoutParams layoutParams = (MarginLayoutParams) params;
                view_width += layoutParams.leftMargin
                        + layoutParams.rightMargin;
                view_height += layoutParams.topMargin
                        + layoutParams.bottomMargin;
            }

            // Example with xLimit 100, widths 40, 50, 30 and heights 20, 30, 25: 40 and 50 share a
            // row 90 wide and 30 tall. Adding 30 would make 120, so result_width becomes 90 and
            // result_height 30, and 30 opens a row of height 25.
            if (startRowX + view_width > xLimit) {
                result_width = Math.max(result_width, Math.max(startRowX, view_width));
                result_height += rowHeight;
                rowHeight = view_height;
                startRowX = view_width;
            } else {
                rowHeight = view_height > rowHeight ? view_height
                        : rowHeight;
                startRowX += view_width;
            }

        }

        // Adds the last row, which is still open; in the example the size is 90 by 55 before
        // padding.
        result_width = Math.max(result_width, startRowX);

        result_width += paddingLeft + paddingRight;

        result_height = rowHeight + paddingBottom + paddingTop + result_height;

        // resolveSize caps the wanted size at the spec size under AT_MOST and uses the spec size
        // under EXACTLY.
        this.setMeasuredDimension(
                resolveSize(result_width, widthMeasureSpec),
                resolveSize(result_height, heightMeasureSpec));

    }

}
