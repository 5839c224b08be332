package com.pelrofen.actionbar;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/********************************
 * LinearLayout that consumes the left, top and right
 * system window insets on API 19 and above
 ********************************/
public class FixWindowTranslucentLinearLayout extends LinearLayout {
	public FixWindowTranslucentLinearLayout(Context context) {
		super(context);
	}

	public FixWindowTranslucentLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FixWindowTranslucentLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Last left, top and right window insets received.
	 */

	final private int[] windowInsets = new int[4];
	/**
	 * On API 19 and above, the left, top and right insets are stored in windowInsets[0..2] and
	 * zeroed before being passed on, so only the bottom inset is applied. Slot 3 is never written.
	 * Below API 19 all insets are passed through unchanged.
	 */
	@Override
	protected final boolean fitSystemWindows(Rect insets) {
		if (Build.VERSION.SDK_INT >= 19) {
			// Save the window insets
			windowInsets[0] = insets.left;
			windowInsets[1] = insets.top;
			windowInsets[2] = insets.right;
			insets.left = 0;
			insets.top = 0;
			insets.right = 0;

		}
		// Applies the rest, the bottom inset is left untouched
		return super.fitSystemWindows(insets);
	}
}
