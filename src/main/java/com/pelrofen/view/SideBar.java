/*
 * Draws a vertical column of strings, each in an equal slice of the view's height, and maps a
 * touch's y position to the slice under it. onTouchEvent keeps the index of the touched slice,
 * redraws it highlighted and calls the changed listener only when that index moves; an up or
 * cancel clears it and calls the release listener. setLetters resets the touched index, so it
 * never points past the end of a shorter array.
 */
package com.pelrofen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A column of section letters beside a list: touching or sliding over a letter reports it, and
 * lifting the finger reports the release.
 */
public class SideBar extends View {

    public interface OnLetterChangedListener {
        void onLetterChanged(String letter);
    }

    public interface OnLetterReleasedListener {
        void onLetterReleased();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] letters = new String[0];
    /**
     * -1 means no letter is touched; otherwise it is an index into letters that onDraw paints in
     * the highlight colour.
     */
    private int touched = -1;
    private OnLetterChangedListener changedListener;
    private OnLetterReleasedListener releasedListener;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setListeners(OnLetterChangedListener changed, OnLetterReleasedListener released) {
        changedListener = changed;
        releasedListener = released;
    }

    public void setLetters(String[] letters) {
        // A null array becomes an empty one, so onDraw and onTouchEvent can rely on letters.length
        // without null checks.
        this.letters = letters == null ? new String[0] : letters;
        touched = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (letters.length == 0) {
            return;
        }
        // Each letter gets an equal cell: 26 letters on a 520-pixel height give 20-pixel cells.
        float cell = (float) getHeight() / letters.length;
        float x = getWidth() / 2f;
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == touched ? Color.parseColor("#1DA9FF") : Color.parseColor("#666666"));
            // ascent is negative, so (cell - ascent - descent) / 2 puts the baseline where the
            // glyph sits centred in its cell.
            canvas.drawText(letters[i], x, cell * i + (cell - paint.ascent() - paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.length == 0) {
            // With no letters the touch is not consumed.
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touched = -1;
            invalidate();
            if (releasedListener != null) {
                releasedListener.onLetterReleased();
            }
            return true;
        }
        // Example: y = 250 on a 520-pixel height with 26 letters gives 250 / 520 * 26 = 12.5,
        // truncated to 12; the clamp below keeps drags above or below the view on the first or
        // last letter.
        int index = (int) (event.getY() / getHeight() * letters.length);
        index = Math.max(0, Math.min(letters.length - 1, index));
        // Only a change of cell reports, so sliding within one letter calls the listener once.
        if (index != touched) {
            touched = index;
            invalidate();
            if (changedListener != null) {
                changedListener.onLetterChanged(letters[index]);
            }
        }
        return true;
    }
}
