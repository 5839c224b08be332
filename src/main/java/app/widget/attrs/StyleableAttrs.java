/*
 * Holds the RoundRectImageView attribute array and the index of its scaleType entry within it.
 */
package app.widget.attrs;

import com.pelrofen.BCRLite.R;

/**
 * The attributes of RoundRectImageView (res/values/attrs_p1.xml).
 */
public final class StyleableAttrs {

    public static final int[] styleable = R.styleable.RoundRectImageView;

    public static final int scaleTypeIndex = R.styleable.RoundRectImageView_android_scaleType;
}
