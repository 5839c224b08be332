/*
 * Holds the RadiusCardView attribute array and its bottom-left radius index, for reading a view's
 * styled corner radii.
 */
package com.pelrofen.camcard;

import com.pelrofen.BCRLite.R;

/** RadiusCardView's corner radii (res/values/attrs_p5.xml). */
public final class Styleables {
    public static final int[] radiusCardView = R.styleable.RadiusCardView;
    public static final int radiusCardViewBottomLeftRadius = R.styleable.RadiusCardView_rcvBottomLeftRadius;

    private Styleables() {
    }
}
