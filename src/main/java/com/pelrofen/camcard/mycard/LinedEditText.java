/*
 * An EditText that draws a rule under each text line and fills its whole height with rules when
 * the text is shorter than the view. onSizeChanged computes how many lines fit. onDraw then either
 * spaces that many rules evenly from the first line's baseline or draws one under each actual text
 * line.
 */
package com.pelrofen.camcard.mycard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

public class LinedEditText extends EditText {
    private Rect textBounds;
    private Paint linePaint;
    private int maxLines = 0;

    public LinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        textBounds = new Rect();
        linePaint = new Paint();
        linePaint.setColor(Color.BLACK);
    }

    public LinedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        textBounds = new Rect();
        linePaint = new Paint();
        linePaint.setColor(Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int lineCount = getLineCount();
        // maxLines is 0 until the first size change, so before layout only real text lines get
        // rules.
        if (lineCount < maxLines) {
            int bounds0 = getLineBounds(0, textBounds);
            int lineHeight = getLineHeight();
            for (int i = 0; i < maxLines; i++) {
                // getLineBounds returns the baseline. Example: with a first baseline of 100 and a
                // line height of 40, rules fall at 100, 140, 180 and so on.
                int baseline = lineHeight * i + bounds0;

                canvas.drawLine(textBounds.left, baseline, textBounds.right, baseline, linePaint);
            }
        } else {
            for (int i = 0; i < lineCount; i++) {
                int baseline = getLineBounds(i, textBounds);
                canvas.drawLine(textBounds.left, baseline + 1, textBounds.right, baseline + 1, linePaint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division: a 250-pixel view with 40-pixel lines fits 6 rules.
        maxLines = h / getLineHeight();
    }
}
