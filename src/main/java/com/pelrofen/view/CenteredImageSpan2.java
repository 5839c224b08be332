/*
 * Draws an image span shifted to center it against the text, and reports the font's own metrics so
 * the image leaves the line height unchanged.
 */
package com.pelrofen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

public class CenteredImageSpan2 extends ImageSpan {
    private WeakReference<Drawable> cachedDrawable;

    public CenteredImageSpan2(Context context, @DrawableRes int resId) {
        super(context, resId);
    }

    /**
     * Reuses the drawable while it is still reachable; otherwise it asks getDrawable again and
     * caches the result weakly.
     */
    private Drawable getCachedDrawable() {
        Drawable To = null;
        WeakReference<Drawable> wr = cachedDrawable;
        if (wr != null) {
            To = wr.get();
        }
        if (To == null) {
            To = getDrawable();
            cachedDrawable = new WeakReference<Drawable>(To);
        }
        return To;
    }


    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start,
                     int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable b = getCachedDrawable();
        canvas.save();
        int dh = b.getIntrinsicHeight();
        int fontAsc = paint.getFontMetricsInt().ascent;
        int fontDesc = paint.getFontMetricsInt().descent;
        // Starts from the bottom-aligned position, then shifts by half the difference between the
        // image height and the text height (descent minus ascent). For example, bottom 100, bounds
        // bottom 40, height 40, ascent -28 and descent 8 give 60 + (40 - 8 - 28) / 2 = 62.
        int transY = (bottom - b.getBounds().bottom);
        // 这里按照高度调整一下y
        transY += (dh - fontDesc + fontAsc) / 2;
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getCachedDrawable();
        Rect rect = d.getBounds();
        // fm may be null. When it is given, the paint's metrics are copied in so the image does
        // not enlarge the line.
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            fm.ascent = fmPaint.ascent;
            fm.descent = fmPaint.descent;
            fm.top = fmPaint.top;
            fm.bottom = fmPaint.bottom;
        }
        // The right edge of the bounds serves as the span's width.
        return rect.right;
    }
}
