/*
 * Draws count dots in a row centred in the view, with the dot at position in its own colour. The
 * row width comes from one formula used by both onMeasure and onDraw, so the view wraps the dots
 * exactly. The dot size and spacing are fixed in dp when the view is built.
 */
package com.pelrofen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The page dots under a pager: one dot a page, centred in a row, the current page's dot darker.
 */
public class IndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;
    private int count;
    private int position;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Read once here: a 3 dp radius and 8 dp between the edges of neighbouring dots.
        radius = 3 * density;
        gap = 8 * density;
    }

    public void setCount(int count) {
        // position is not reset, so it may point past the new count and then no dot is drawn as
        // current.
        this.count = count;
        requestLayout();
        invalidate();
    }

    public void setPosition(int position) {
        this.position = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // count diameters plus count - 1 gaps; Math.max keeps count 0 from giving a negative gap.
        // At density 2 with 3 dots: 3 * 12 + 2 * 16 = 68 px, plus padding.
        int width = (int) (count * 2 * radius + Math.max(0, count - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowWidth = count * 2 * radius + Math.max(0, count - 1) * gap;
        // The left edge of the centred row plus one radius gives the first centre; each later
        // centre is 2 * radius + gap further right.
        float x = (getWidth() - rowWidth) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // Both colour strings are parsed again for every dot on every draw.
            paint.setColor(i == position ? Color.parseColor("#1DA9FF") : Color.parseColor("#CCCCCC"));
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + gap;
        }
    }
}
