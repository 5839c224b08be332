/*
 * A TextView that, whenever its layout bounds change, lowers its text size one pixel at a time
 * from a maximum until the current text fits the width inside the padding. The two limits come
 * from XML attributes read once during construction.
 */
package com.pelrofen.payment.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;

public class AdaptedSizeTextView extends TextView {
    private int maxTextSize;
    private int minTextSize;

    public AdaptedSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public AdaptedSizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AdaptedSizeTextView);
            // Defaults of 20 and 12 pixels apply when the layout omits these attributes.
            maxTextSize = a.getDimensionPixelSize(R.styleable.AdaptedSizeTextView_maxTextSize, 20);
            minTextSize = a.getDimensionPixelSize(1, 12);
            a.recycle();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            int w = right - left - getPaddingLeft() - getPaddingRight();
            //Create a paint to measure the text with
            TextPaint myPaint = new TextPaint();
            //Get the text to be drawn inside the text view
            String myString = getText().toString();
            int size;
            // Stops at the first size whose measured width is strictly below w; if none fits, the
            // loop ends with size equal to minTextSize. Example: max 20, min 12, w 100; the text
            // measures 104 at 17 and 98 at 16, so 16 is used.
            for (size = maxTextSize; size > minTextSize; size--) {
                //Set the paint for that size
                myPaint.setTextSize(size);
                //Stop at the first size whose text fits into the available width
                if (myPaint.measureText(myString) < w) {
                    break;
                }
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
