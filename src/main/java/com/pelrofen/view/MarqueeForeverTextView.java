/*
 * A TextView that always reports being focused and always tells the superclass it gained focus, so
 * TextView behaviour tied to focus, such as marquee scrolling, keeps running when focus moves
 * elsewhere.
 */
package com.pelrofen.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeForeverTextView extends TextView
{

	public MarqueeForeverTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MarqueeForeverTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isFocused() {
		return true;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(true, direction, previouslyFocusedRect);
	}
}
