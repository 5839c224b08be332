/*
 * An EditText that draws how many characters remain before maxLength in its bottom-right corner.
 * initPaint sets up the counter paint and reserves room for it: extra right padding for
 * single-line fields, extra bottom padding of half the text height otherwise. It runs from each
 * constructor and again whenever the line mode changes, first taking back its previous extra via
 * addedRight and addedBottom so padding does not pile up. setMaxLength installs a LimitTextWatcher
 * to act on edits.
 */
package com.pelrofen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

import com.pelrofen.camcard.Util;

public class LimitEditText extends EditText {

    Paint paint;
    int textColor = Color.LTGRAY;

    /**
     * 1 means single line and -1 unset; setMaxLines stores any other line count here too.
     */
    int singleLine = -1;

    /**
     * Stays -1 until setMaxLength is called.
     */
    int maxLength = -1;

    //离底部距离
    int bottomMargin = 10;

    //离右边距离
    int rightMargin = 10;

    //已为计数加的右、下内边距
    int addedRight;
    int addedBottom;

    void initPaint() {
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStrokeWidth(1);
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Size 15 scaled by screen density, e.g. 30 pixels at density 2.0.
        paint.setTextSize(15f * scale);
        paint.setAntiAlias(true);
        if (singleLine == 1) {
            // The previous extra is removed before the new one is added; e.g. base right padding
            // 16 already raised to 36 gives 36 - 20 + 20 = 36 on a second call, not 56.
            setPadding(this.getPaddingLeft(), this.getPaddingTop(), this.getPaddingRight() - addedRight + 20,
                    this.getPaddingBottom() - addedBottom);
            addedRight = 20;
            addedBottom = 0;
        } else {
            FontMetrics metrics = paint.getFontMetrics();
            float height = metrics.bottom - metrics.top;
            setPadding(this.getPaddingLeft(), this.getPaddingTop(), this.getPaddingRight() - addedRight,
                    this.getPaddingBottom() - addedBottom + (int) height / 2);
            addedRight = 0;
            addedBottom = (int) height / 2;
        }
    }

    public LimitEditText(Context context) {
        super(context);
        initPaint();
    }

    public LimitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public LimitEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        addTextChangedListener(new LimitTextWatcher(this));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rect = new Rect();
        // getDrawingRect includes scroll offsets, so the counter stays in the visible corner when
        // the text scrolls.
        this.getDrawingRect(rect);
        float rightEdge = rect.right;
        float bottomEdge = rect.bottom;
        float leftEdge = rect.left;
        // E.g. maxLength 50 with 12 characters entered draws 38.
        int curSize = this.maxLength - getText().toString().length();
        float textWidth = paint.measureText("" + curSize);
        FontMetrics metrics = paint.getFontMetrics();

        // y lifts the baseline by the font's bottom extent plus bottomMargin above the rect's
        // bottom; x right-aligns the number inside rightMargin.
        float y = bottomEdge - (metrics.bottom + bottomMargin);
        float x = rightEdge - (textWidth + rightMargin);

        if (canvas.getSaveCount() > 0) {
            try {
                canvas.save();
                canvas.restore();
            } catch (Exception e) {
                e.printStackTrace();
            } // end of try-catch
        } // end of if
        paint.setColor(textColor);
        canvas.drawText(curSize + "", x, y - Util.dip2px(getContext(), 8), paint);

    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        // Any line count is stored, but only 1 selects the single-line padding in initPaint.
        singleLine = maxlines;
        initPaint();
    }

    @Override
    public void setSingleLine() {
        super.setSingleLine();
        singleLine = 1;
        initPaint();
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        // Passing false keeps the previous line mode, so initPaint reapplies the same padding.
        if (singleLine) {
            this.singleLine = 1;
        }
        initPaint();
    }
}
