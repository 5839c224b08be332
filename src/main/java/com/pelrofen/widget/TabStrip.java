package com.pelrofen.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The row of tab titles inside a SlidingTabLayout.
 */
class TabStrip extends LinearLayout {

    TabStrip(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }
}
