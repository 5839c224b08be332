/*
 * Makes a TextView act as focused at all times, which keeps marquee text scrolling.
 */
package com.pelrofen.appstar;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeForeverTextView extends TextView {
	
	public MarqueeForeverTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MarqueeForeverTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		return true;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		// Passes true up whatever the focus change, so the view never handles losing focus.
		super.onFocusChanged(true, direction, previouslyFocusedRect);
	}
	
}
