package com.pelrofen.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** The pager of the full-screen image pages; the image views on its pages bind to it. */
public class ImageViewPage extends ViewPager {

    public ImageViewPage(Context context) {
        super(context);
    }

    public ImageViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
