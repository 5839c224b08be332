package com.pelrofen.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * Image span that draws its drawable vertically centered in the line box.
 */
public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float d, int top,
            int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        // center the drawable vertically between top and bottom
        int transTop = ((bottom - top) - drawable.getBounds().bottom) / 2 + top;
        // Example: top 0, bottom 50, bounds bottom 30 gives transTop 10. bounds.bottom serves as
        // the height, which holds only when the bounds start at 0.
        canvas.translate(d, transTop);
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Returns the width of the drawable. When font metrics are requested, they are set
     * so the drawable is centered on the line, shifted up by a quarter of the font height.
     */
    @Override
    public int getSize(Paint paint, CharSequence text,
            int start, int end,
            Paint.FontMetricsInt fm) {

        Drawable d = getDrawable();
        Rect rect = d.getBounds();

        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                int fontHeight = fmPaint.bottom - fmPaint.top;
                int drHeight = rect.bottom - rect.top;
                int offset = fontHeight / 4; // a quarter of the text height

                // Example: font height 40 and drawable height 30 give offset 10, ascent -25 and
                // descent 5. The line is exactly as tall as the drawable.
                int middleY = drHeight / 2 - offset;

                fm.top = fm.ascent = -(drHeight / 2 + offset);
                fm.bottom = middleY;
                fm.descent = middleY;
        }
        // The right edge equals the width only when the bounds start at x 0.
        return rect.right;
    }
}
