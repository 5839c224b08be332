package com.pelrofen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;

/**
 * TextView that shrinks its text size, in pixels, until the text fits on one line within the width
 * between the paddings. The size stays between minTextSize and maxTextSize.
 */
public class AdaptedSizeTextView extends TextView {
    private int maxTextSize;
    private int minTextSize;

    /**
     * Creates the view with the given attributes.
     * @param context the context in which we're created
     */
    public AdaptedSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    /**
     * Helper method for reading attributes in a consistent way
     * @param context the current context
     * @param attrs   the attribute set
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.AdaptedSizeTextView);

            // The defaults are 20 px for the maximum and 12 px for the minimum.
            maxTextSize = a.getDimensionPixelSize(R.styleable.AdaptedSizeTextView_maxTextSize, 20);
            minTextSize = a.getDimensionPixelSize(1, 12);

            a.recycle();
        }
    }

    /**
     * We're being laid out so we can get the size of the view.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The size is only recalculated when the bounds change, so a later setText keeps the old
        // size until the next layout change.
        if (changed) {
            int availableWidth = right - left - getPaddingLeft() - getPaddingRight();
            TextPaint paint = new TextPaint();
            int testSize;
            String text = getText().toString();
            /*
             * Walk down the font sizes until we find one that does not exceed the available width
             * or bottom out the minimum size
             */
            for (testSize = maxTextSize; testSize > minTextSize; testSize--) {
                paint.setTextSize(testSize);
                if (paint.measureText(text) < availableWidth) {
                    break; // testSize now holds the text size that fits
                }
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, testSize); // finally, set the size on the view
        }
    }

    public AdaptedSizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }
}
