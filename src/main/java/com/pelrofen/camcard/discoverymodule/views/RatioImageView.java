/*
 * An ImageView whose height follows its width at a fixed width-to-height ratio. The ratio is read
 * from a layout attribute, with 1.8 as the default. onMeasure derives an exact height from the
 * given width minus horizontal padding.
 */
package com.pelrofen.camcard.discoverymodule.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelrofen.camcard.discoverymodule.StyleableIds;

public class RatioImageView extends ImageView {

    private float ratio = 1.8f;

    public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.secondaryIds, 0, 0);
        ratio = typedArray.getFloat(StyleableIds.defaultFlagB, 1.8f);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Example: a width of 720 with no padding and ratio 1.8 gives 720 / 1.8 + 0.5 = 400.5,
        // which truncates to 400. Adding 0.5 before truncating rounds to the nearest pixel.
        int initHeight = (int) ((measureWidth - getPaddingLeft() - getPaddingRight()) / ratio + 0.5f);
        // EXACTLY forces this height whatever height constraint the parent passed in.
        int ratioHeightMeasureSpec = MeasureSpec.makeMeasureSpec(initHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, ratioHeightMeasureSpec);
    }
}
