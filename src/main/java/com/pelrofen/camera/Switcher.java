/*
 * Draws a two-position slider as an ImageView whose drawable is a knob moved along the padded
 * track, horizontally when orientation is 0 and vertically otherwise. Touch sets the offset
 * straight from the finger position. On release, onDraw animates the knob toward the nearer end at
 * 200 pixels per second, stepping from lastAnimationTime until an end is reached. While pressed, a
 * popup TextView added through the WindowManager shows an icon and text picked from resource
 * arrays by the knob's half. hideRunnable is posted 800 ms after release and runs at once when the
 * window is hidden.
 */
package com.pelrofen.camera;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

public class Switcher extends ImageView implements View.OnTouchListener {

	Drawable overlayDrawable;

	public Switcher(Context context, AttributeSet atts) {
		super(context, atts);
		// Attributes are read by index into fields; every read must come before arr.recycle().
		TypedArray arr = context.obtainStyledAttributes(atts, StyleableIds.attrs, 0, 0);
		Resources res = context.getResources();
		iconResIds = loadResourceIds(res, arr.getResourceId(1, 0));
		textResIds = loadResourceIds(res, arr.getResourceId(2, 0));
		textSize = arr.getDimensionPixelSize(7, 0);
		textColor = arr.getColor(5, 0);
		orientation = arr.getInt(3, 0);
		backgroundColor = arr.getColor(4, 0);
		// The popup size falls back to WRAP_CONTENT when the attribute is absent.
		popupWidth = arr.getDimensionPixelSize(8, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupHeight = arr.getDimensionPixelSize(6, ViewGroup.LayoutParams.WRAP_CONTENT);
		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		overlayDrawable = arr.getDrawable(StyleableIds.overlayDrawableAttr);
		arr.recycle();
	}

	/**
	 * Converts an array resource into resource IDs; id 0 yields null, and entries that are not
	 * resources become 0.
	 */
	private int[] loadResourceIds(Resources res, int id) {
		if (id == 0) {
			return null;
		} else {
			TypedArray arr = res.obtainTypedArray(id);
			int n = arr.length();
			int[] resids = new int[n];
			for (int i = 0; i < n; i++) {
				resids[i] = arr.getResourceId(i, 0);
			}
			arr.recycle();
			return resids;
		}
	}

	TextView textView;
	int[] iconResIds;
	int[] textResIds;
	int textSize;
	int textColor;
	int backgroundColor;
	WindowManager windowManager;
	int popupWidth;
	int popupHeight;

	/**
	 * True animates offset upward toward the far end of the track, false downward toward 0.
	 */
	private boolean reverse = true;
	/**
	 * Knob position in pixels from the start of the padded track, clamped to 0 through track
	 * length minus knob size.
	 */
	private int offset = 0;
	/**
	 * -1 means no animation is running; otherwise this holds the time of the last animation step.
	 */
	private long lastAnimationTime = 0;
	private boolean skipOffset = false;
	private int orientation = 0; // 0: horizontal, otherwise vertical

	protected void drawVertical(Canvas canvas) {
		Drawable drawable = getDrawable();
		int height = drawable.getIntrinsicHeight();
		int width = drawable.getIntrinsicWidth();
		if (width == 0 || height == 0) {
			return;
		}

		// Each frame moves offset by elapsed milliseconds * 200 / 1000, e.g. 50 ms gives 10 px.
		// Reaching either end stops the animation; otherwise postInvalidate asks for the next
		// frame.
		if (lastAnimationTime != -1) {
			int trackHeight = getHeight() - getPaddingTop() - getPaddingBottom();
			int availHeight = trackHeight - height;
			long now = AnimationUtils.currentAnimationTimeMillis();

			long distance = now - lastAnimationTime;
			offset += (!reverse ? -1 : 1) * distance * 200 / 1000;
			lastAnimationTime = now;

			if (offset < 0) {
				offset = 0;
			}
			if (offset > availHeight) {
				offset = availHeight;
			}

			if (offset == 0 || offset == availHeight) {
				lastAnimationTime = -1;
			} else {
				postInvalidate();
			}
		}

		int top = getPaddingTop() + offset;
		if (skipOffset) {
			skipOffset = false;
			top = 0;
		}
		int left = getPaddingLeft();
		// Saving and restoring the canvas keeps the knob's translation from affecting later
		// drawing.
		int saveCount = canvas.getSaveCount();
		canvas.save();
		canvas.translate(left, top);
		drawable.draw(canvas);
		canvas.restoreToCount(saveCount);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (orientation == 0) {
			drawHorizontal(canvas);
		} else {
			drawVertical(canvas);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		onTouchEvent(event);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}

		// Travel range is the padded length minus the knob size; its half splits the two
		// positions.
		int trackLength;
		if (orientation == 0) {
			trackLength = getWidth() - getPaddingLeft() - getPaddingRight();
			trackLength -= getDrawable().getIntrinsicWidth();
		} else {
			trackLength = getHeight() - getPaddingTop() - getPaddingBottom();
			trackLength -= getDrawable().getIntrinsicHeight();
		}
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Stops any running animation so the knob follows the finger.
			lastAnimationTime = -1;
			setPressed(true);

			updateOffset(event);

			handler.removeCallbacks(hideRunnable);
			// The popup is built once, lazily, and only when there are icons or texts to show.
			if (textView == null && (iconResIds != null || textResIds != null)) {
				textView = new TextView(getContext());
				textView.setBackgroundColor(backgroundColor);
				textView.setGravity(Gravity.CENTER);
				if (textSize != 0) {
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				}
				if (textColor != 0) {
					textView.setTextColor(textColor);
				}
			}
			if (textView != null && !popupShown) {
				// A panel window that takes neither focus nor touches, so input keeps reaching the
				// switcher.
				WindowManager.LayoutParams params = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				params.width = popupWidth;
				params.height = popupHeight;
				params.format = PixelFormat.TRANSLUCENT;
				windowManager.addView(textView, params);
				popupShown = true;
			}
			// Index 1 while the knob is in the first half, 0 otherwise; e.g. trackLength 100 with
			// offset 30 gives 1.
			updateIndicator(offset < trackLength / 2 ? 1 : 0);

			break;

		case MotionEvent.ACTION_CANCEL:
			if (reverse != this.reverse) {
				try {
					reverse = this.reverse;
				} finally {
					markAnimationStart();
				}
			}
			// Restarts the animation in the current direction and leaves the popup up for 800 ms
			// more.
			markAnimationStart();

			setPressed(false);

			handler.postDelayed(hideRunnable, 800);

			break;

		case MotionEvent.ACTION_MOVE:
			updateOffset(event);
			updateIndicator(offset < trackLength / 2 ? 1 : 0);
			break;

		case MotionEvent.ACTION_UP:
			updateOffset(event);
			// The release half picks the direction; exactly half goes to the far end. Example:
			// trackLength 100 with release at offset 50 gives r true, animating to 100.
			boolean r = offset >= trackLength / 2;
			try {
				if (reverse != r) {
					reverse = r;
				}
			} finally {
				markAnimationStart();
			}

			setPressed(false);

			handler.postDelayed(hideRunnable, 800);

			break;
		}

		return true;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// Cancels the pending hide and runs it now, so the popup does not outlive a hidden window.
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			handler.removeCallbacks(hideRunnable);
			hideRunnable.run();
		}
		super.onWindowVisibilityChanged(visibility);
	}

	private void updateOffset(MotionEvent event) {
		if (orientation == 0) {
			final int keyWidth = getDrawable().getIntrinsicWidth();
			int trackWidth = getWidth() - getPaddingLeft() - getPaddingRight();
			int availWidth = trackWidth - keyWidth;

			// Centers the knob under the finger, then clamps it; e.g. x 60, left padding 10 and
			// knob width 20 give 40.
			offset = (int) event.getX() - getPaddingLeft() - keyWidth / 2;
			if (offset < 0) {
				offset = 0;
			}

			if (offset > availWidth) {
				offset = availWidth;
			}

			invalidate();
		} else {
			final int keyHeight = getDrawable().getIntrinsicHeight();
			int trackHeight = getHeight() - getPaddingTop() - getPaddingBottom();
			int availHeight = trackHeight - keyHeight;

			offset = (int) event.getY() - getPaddingTop() - keyHeight / 2;
			if (offset < 0) {
				offset = 0;
			}

			if (offset > availHeight) {
				offset = availHeight;
			}

			invalidate();
		}
	}

	private void markAnimationStart() {
		lastAnimationTime = AnimationUtils.currentAnimationTimeMillis();
	}

	protected void drawHorizontal(Canvas canvas) {
		Drawable drawable = getDrawable();
		int height = drawable.getIntrinsicHeight();
		int width = drawable.getIntrinsicWidth();

		if (width == 0 || height == 0) {
			return;
		}

		if (lastAnimationTime != -1) {
			int trackWidth = getWidth() - getPaddingLeft() - getPaddingRight();
			int availWidth = trackWidth - width;
			long now = AnimationUtils.currentAnimationTimeMillis();

			long distance = now - lastAnimationTime;
			offset += (!reverse ? -1 : 1) * distance * 200 / 1000;
			lastAnimationTime = now;

			if (offset < 0) {
				offset = 0;
			}
			if (offset > availWidth) {
				offset = availWidth;
			}

			if (offset == 0 || offset == availWidth) {
				lastAnimationTime = -1;
			} else {
				postInvalidate();
			}
		}

		int left = getPaddingLeft() + offset;
		if (skipOffset) {
			skipOffset = false;
			left = 0;
		}
		int top = getPaddingTop();
		int saveCount = canvas.getSaveCount();
		canvas.save();
		canvas.translate(left, top);
		drawable.draw(canvas);
		canvas.restoreToCount(saveCount);
		if (overlayDrawable != null) {
			// Drawn over the whole view after the canvas is restored, so the overlay stays put
			// while the knob moves; only the horizontal layout draws it.
			overlayDrawable.setBounds(0, 0, getWidth(), getHeight());
			overlayDrawable.draw(canvas);
		}
	}

	private void updateIndicator(int index) {
		if (textView != null) {
			// A missing array or an out-of-range index gives -1.
			int iconRes = iconResIds != null && index < iconResIds.length ? iconResIds[index] : -1;
			int textRes = textResIds != null && index < textResIds.length ? textResIds[index] : -1;
			// Cached IDs skip repeated updates; a non-positive icon keeps the old icon, while a
			// non-positive text clears the text.
			if (lastIconRes != iconRes) {
				if (iconRes > 0) {
					textView.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
				}
				lastIconRes = iconRes;
			}
			if (lastTextRes != textRes) {
				if (textRes > 0) {
					textView.setText(textRes);
				} else {
					textView.setText(null);
				}
				lastTextRes = textRes;
			}
		}
	}

	/**
	 * Stops the popup view from being added to the WindowManager twice.
	 */
	boolean popupShown = false;
	int lastIconRes = -1;
	int lastTextRes = -1;
	/**
	 * Bound to the looper of the thread that constructs the view; hideRunnable is posted and
	 * cancelled through it.
	 */
	Handler handler = new Handler();
	Runnable hideRunnable = new HideHintRunnable(this);
}
