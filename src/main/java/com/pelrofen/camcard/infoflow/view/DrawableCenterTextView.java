/*
 * Centers a TextView's text together with its compound drawables by shifting the canvas before
 * TextView draws, so the text and drawables move as one block.
 */
package com.pelrofen.camcard.infoflow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Simple extension of TextView which can center the 
 * compound drawables with the text in it.
 * 
 */
public class DrawableCenterTextView extends TextView {

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null || drawables[2] != null) {
            // the left drawable.
            if (drawables[0] != null) {
                // Horizontal centering runs only when a left drawable is present. Example: a width
                // of 300, text 100 px wide, a 24 px drawable and 8 px padding give a 132 px body,
                // so the canvas moves right by (300 - 132) / 2 = 84.
                float textWidth = getPaint().measureText(getText().toString());
                int drawablePadding = getCompoundDrawablePadding();
                int drawableWidth = 0;
                drawableWidth = drawables[0] != null ? drawables[0].getIntrinsicWidth() : 
                    (drawables[2] != null ? drawables[2].getIntrinsicWidth() : 0);
                float bodyWidth = textWidth + drawableWidth + drawablePadding;
                canvas.translate((getWidth() - bodyWidth) / 2, 0);
            }

            // the vertical drawable.
            if (drawables[1] != null || drawables[3] != null) {
                Paint.FontMetrics fm = getPaint().getFontMetrics();
                // One line's height, taken from the font's top and bottom metrics.
                float textHeight = Math.abs(fm.top - fm.bottom);
                int drawableHeight = 0;
                int drawablePadding = getCompoundDrawablePadding();
                drawableHeight = drawables[1] != null ? drawables[1].getIntrinsicHeight() : 
                    (drawables[3] != null ? drawables[3].getIntrinsicHeight() : 0);
                float bodyHeight = textHeight + drawableHeight + drawablePadding;
                // The top drawable's height is used when present, otherwise the bottom one's; the
                // shift is half the space left after the text, drawable and padding.
                canvas.translate(0, (getHeight() - bodyHeight) / 2);
            }
        }
        // The translations must come before super.onDraw, which draws both the text and the
        // drawables on the shifted canvas.
        super.onDraw(canvas);
    }
}
