package com.pelrofen.camcard;

import com.pelrofen.BCRLite.R;

/**
 * The styled attributes of the app's own views (res/values/attrs_p5.xml), with the positions that
 * their readers take by name. The other positions are read as numbers in the views.
 */
public final class AttrResourceIds {
    /** EmptyView's text and image; RedTabCircleTextView's breathing flag. */
    public static final int[] primaryAttrs = R.styleable.EmptyView;
    public static final int breathingIndex = R.styleable.EmptyView_breathing;
    public static final int reservedD = R.styleable.EmptyView_emptyDrawable;
    /** GroupImageTextLayout's image, text and layout. */
    public static final int[] gridAttrs = R.styleable.GroupImageTextLayout;
    public static final int reservedF = R.styleable.GroupImageTextLayout_gtImageBackground;
    /** IconButton's spacing between its drawables and its text. */
    public static final int[] tertiaryAttrs = R.styleable.IconButton;
    public static final int reservedH = R.styleable.IconButton_iconSpacing;
    /** PeopleItemCheckablePanel's child list. */
    public static final int[] triAttrs = R.styleable.PeopleItemCheckablePanel;

    private AttrResourceIds() {
    }
}
