/*
 * Sizes itself from the height it is offered, setting the width to the height times a ratio read
 * from the ratio attribute, which defaults to 3/5.
 */
package com.pelrofen.camera;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

public class RatioView extends View {
    private float ratio = 3f / 5f;

    public RatioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.RatioView, 0, 0);
        ratio = a.getFloat(StyleableIds.RatioView_ratio, 3f / 5f);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        height -= getPaddingTop();
        height -= getPaddingBottom();
        // The height is the spec size minus vertical padding, and the width spec is ignored; the
        // width rounds to nearest, so a height of 500 with ratio 0.6 gives 300.
        setMeasuredDimension((int) (height * ratio + 0.5f), height);
    }
}
