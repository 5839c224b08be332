package com.pelrofen.camcard;

import com.pelrofen.BCRLite.R;

/**
 * The colour resources under the names the older screens use.
 */
public final class ColorIds {
    public static final int color_on = R.color.color_on;
    public static final int color_off = R.color.color_off;
}
