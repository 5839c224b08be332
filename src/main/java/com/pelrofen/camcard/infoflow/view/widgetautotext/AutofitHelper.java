/*
 * Shrinks a TextView's text size so its text fits the view's width and line limit, between a
 * minimum size and the size last set from outside. create builds the helper, reads the sizeToFit,
 * minTextSize and precision attributes, and attaches a text watcher and a layout listener that
 * each call autofit. autofit measures the displayed text at the upper bound and, only when it
 * overflows, runs a recursive bisection over sizes to find the largest that fits. The inAutofit
 * flag makes setRawTextSize ignore the size changes autofit itself makes, so the upper bound only
 * follows sizes set by callers.
 */
package com.pelrofen.camcard.infoflow.view.widgetautotext;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;

import java.util.ArrayList;

public class AutofitHelper {

	/**
	 * Line limit used for fitting; it is 1 for single-line text, and autofit does nothing when it
	 * is 0 or less or Integer.MAX_VALUE.
	 */
	private int maxLines;
	private float minTextSize;
	private float precision;
	/**
	 * Raw size in pixels last set on the view; it is restored when fitting is turned off.
	 */
	private float baseTextSize;
	private float targetTextSize;
	private boolean autoSizeEnabled;
	/**
	 * True only while autofit runs; setRawTextSize drops any call made during that time.
	 */
	private boolean inAutofit;
	private ArrayList<OnSizeChangeListener> sizeListeners;
	private TextPaint textPaint;
	private TextView textView;
	private TextWatcher textWatcher = new TextChangeWatcher();
	private View.OnLayoutChangeListener layoutListener = new LayoutChangeListener();

	private AutofitHelper(TextView textView) {
		final float density = textView.getContext().getResources().getDisplayMetrics().scaledDensity;
		this.textView = textView;
		textPaint = new TextPaint();

		float currentTextSize = textView.getTextSize();
		if (baseTextSize != currentTextSize) {
			baseTextSize = currentTextSize;
		}

		// Text shown through a SingleLineTransformationMethod is fitted as exactly one line,
		// whatever the view reports as its max lines.
		TransformationMethod tm = textView.getTransformationMethod();
		if (tm != null && tm instanceof SingleLineTransformationMethod) {
			maxLines = 1;
		} else {
			maxLines = textView.getMaxLines();
		}

		float minTextSizeInSP = 0.0f;
		// With 0 sp the minimum is 0 px, so by default nothing stops the search from shrinking
		// text toward 0.
		minTextSize = minTextSizeInSP * density;
		// targetTextSize is the upper bound of every fit.
		// Later setRawTextSize calls update it together with baseTextSize.
		targetTextSize = baseTextSize;
		// The search stops once the size interval is narrower than this many pixels.
		precision = 0.5f;
	}

	/**
	 * Pass null attrs to keep the defaults: minimum 0 px, precision 0.5 and sizeToFit true.
	 */
	public static AutofitHelper create(TextView textView, AttributeSet attrs, int defStyle) {
		AutofitHelper helper = new AutofitHelper(textView);
		// Load attributes
		boolean sizeToFit = true;
		if (attrs != null) {
			Context context = textView.getContext();
			int minTextSize = (int) helper.minTextSize;
			float precision = helper.precision;

			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AutofitTextView, defStyle, 0);
			sizeToFit = typedArray.getBoolean(R.styleable.AutofitTextView_sizeToFit, true);
			// getDimensionPixelSize yields whole pixels, so the minimum from XML is rounded to an
			// int.
			minTextSize = typedArray.getDimensionPixelSize(R.styleable.AutofitTextView_minTextSize, minTextSize);
			precision = typedArray.getFloat(R.styleable.AutofitTextView_precision, precision);
			typedArray.recycle();

			Context helperContext = helper.textView.getContext();
			Resources r = Resources.getSystem();

			if (helperContext != null) {
				r = helperContext.getResources();
			}

			// Applying COMPLEX_UNIT_PX returns the pixel value unchanged, so this step only turns
			// it into a float.
			float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, minTextSize, r.getDisplayMetrics());
			if (size != helper.minTextSize) {
				helper.minTextSize = size;
				// Until the view has a width, autofit leaves the size alone and notifies no
				// listener, so these early calls change nothing.
				helper.autofit();
			}

			if (helper.precision != precision) {
				helper.precision = precision;
				helper.autofit();
			}
		}

		// autoSizeEnabled starts false, so the default sizeToFit of true attaches both listeners
		// and fits once; false leaves the view as it is.
		if (helper.autoSizeEnabled != sizeToFit) {
			helper.autoSizeEnabled = sizeToFit;
			if (sizeToFit) {
				helper.textView.addTextChangedListener(helper.textWatcher);
				helper.textView.addOnLayoutChangeListener(helper.layoutListener);
				helper.autofit();
			} else {
				helper.textView.removeTextChangedListener(helper.textWatcher);
				helper.textView.removeOnLayoutChangeListener(helper.layoutListener);
				helper.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, helper.baseTextSize);
			}
		}

		return helper;
	}

	/**
	 * Recursively bisects [low, high] in pixels: each call lays out the text at the midpoint and
	 * keeps the half where the fitting size lies. low is only raised to a midpoint that fitted, so
	 * the returned low is 0 or a fitting size. Example for one line, high 40 and precision 0.5:
	 * mid 20 is too wide, giving [0,20]; mid 10 fits, giving [10,20]; this goes on until the
	 * interval is under 0.5.
	 */
	private static float binarySearchSize(CharSequence text, TextPaint paint, float targetWidth, int maxLines, float low, float high,
			float precision, DisplayMetrics displayMetrics) {
		float mid = (low + high) / 2.0f;
		int lineCount = 1;
		StaticLayout layout = null;

		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mid, displayMetrics));

		// Single-line fitting skips the layout; lineCount stays 1, and the width is measured
		// directly below.
		if (maxLines != 1) {
			layout = new StaticLayout(text, paint, (int) targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
			lineCount = layout.getLineCount();
		}

		if (lineCount > maxLines) {
			// Too big cannot fit inside view, search lower half
			if (high - low < precision) {
				return low;
			}

			return binarySearchSize(text, paint, targetWidth, maxLines, low, mid, precision, displayMetrics);
		} else if (lineCount < maxLines) {
			// Too small cant fill the view and can be made bigger, search
			// upperhalf
			return binarySearchSize(text, paint, targetWidth, maxLines, mid, high, precision, displayMetrics);
		} else {
			// maxLines correct number of lines, check widths
			float maxLineWidth = 0;

			if (maxLines == 1) {
				maxLineWidth = paint.measureText(text, 0, text.length());
			} else {
				// The widest wrapped line decides whether the text uses the full width.
				for (int i = 0; i < lineCount; i++) {
					if (layout.getLineWidth(i) > maxLineWidth) {
						maxLineWidth = layout.getLineWidth(i);
					}
				}
			}

			if ((high - low) < precision) {
				return low;
			} else if (maxLineWidth > targetWidth) {
				// Too wide cant fit inside view search lower half
				return binarySearchSize(text, paint, targetWidth, maxLines, low, mid, precision, displayMetrics);
			} else if (maxLineWidth < targetWidth) {
				// Too thin can fill the view and can be made bigger, search
				// upperhalf
				return binarySearchSize(text, paint, targetWidth, maxLines, mid, high, precision, displayMetrics);
			} else {
				return mid;
			}

		}
	}

	/**
	 * Listeners are kept in the order added and are not deduplicated, so one added twice is
	 * notified twice.
	 */
	public AutofitHelper addSizeListener(OnSizeChangeListener listener) {
		if (sizeListeners == null) {
			sizeListeners = new ArrayList<OnSizeChangeListener>();
		}

		sizeListeners.add(listener);
		return this;
	}

	/**
	 * Refits only when the limit actually changes.
	 */
	public AutofitHelper setMaxLines(int maxLines) {
		if (this.maxLines != maxLines) {
			this.maxLines = maxLines;
			autofit();
		}

		return this;
	}

	/**
	 * Converts the size to pixels with the view's display metrics and keeps it as both the restore
	 * size and the upper bound. It does not refit by itself; the new bound takes effect the next
	 * time autofit runs.
	 */
	public void setRawTextSize(int unit, float size) {
		if (!inAutofit) {
			Context context = textView.getContext();
			Resources r = Resources.getSystem();

			if (context != null) {
				r = context.getResources();
			}

			float currentRawTextSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
			if (baseTextSize != currentRawTextSize) {
				baseTextSize = currentRawTextSize;
				targetTextSize = currentRawTextSize;
			}
		}
	}

	private void autofit() {

		// Captured before fitting so listeners can be given both the old and the new size.
		final float oldSize = textView.getTextSize();
		inAutofit = true; // We need to stop listening for size changes since this member is used in setRawTextSize() and autofit()
		TextView textView = this.textView;
		TextPaint paint = this.textPaint;
		float minTextSize = this.minTextSize;
		float maxTextSize = this.targetTextSize;
		int maxLines = this.maxLines;
		float precision = this.precision;

		// Unlimited or non-positive line limits are left alone.
		if (maxLines > 0 && maxLines != Integer.MAX_VALUE) {
			int targetWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();

			// The width is zero or negative before the first layout, and nothing is fitted then.
			if (targetWidth > 0) {
				CharSequence text = textView.getText();
				TransformationMethod method = textView.getTransformationMethod();

				if (method != null) {
					// Fits the text as it is displayed, after any transformation such as
					// single-line conversion.
					text = method.getTransformation(text, textView);
				}

				Context context = textView.getContext();
				Resources r = Resources.getSystem();
				DisplayMetrics displayMetrics;

				if (context != null) {
					r = context.getResources();
				}

				displayMetrics = r.getDisplayMetrics();

				paint.set(textView.getPaint());
				// Starts from the view's current paint at the upper bound, so font and style match
				// what is drawn.
				paint.setTextSize(maxTextSize);

				// Bisection runs only when the upper bound overflows; otherwise the text keeps the
				// full bound. Example: at a 40 px bound, text that wraps to 3 lines with maxLines
				// 2 starts a search between 0 and 40.
				if ((maxLines == 1 && paint.measureText(text, 0, text.length()) > targetWidth)
						|| getLineCount(text, paint, maxTextSize, targetWidth, displayMetrics) > maxLines) {
					maxTextSize = binarySearchSize(text, paint, targetWidth, maxLines, 0.0f, maxTextSize, precision, displayMetrics);
				}

				// The minimum takes precedence over the search result, so text at the minimum can
				// still exceed the limits.
				if (maxTextSize < minTextSize) {
					maxTextSize = minTextSize;
				}

				// In AutofitTextView this reaches setRawTextSize, which ignores it because
				// inAutofit is still true.
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
			}
		}

		inAutofit = false; // return the flag to normal. next running won't be influenced by size change.
		final float newSize = this.textView.getTextSize();
		// Listeners hear only of real changes, with sizes in pixels.
		if (newSize != oldSize) {
			if (sizeListeners != null) {

				for (OnSizeChangeListener listener : sizeListeners) {
					listener.onSizeChange(newSize, oldSize);
				}
			}
		}

	}

	/**
	 * Lays out the text at the given pixel size and width and counts the wrapped lines; it leaves
	 * the paint set to that size.
	 */
	private int getLineCount(CharSequence text, TextPaint paint, float size, float width, DisplayMetrics displayMetrics) {

		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, size, displayMetrics));

		StaticLayout layout = new StaticLayout(text, paint, (int) width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);

		return layout.getLineCount();
	}

	/**
	 * Refits after every text change, including each typed character.
	 */
	private class TextChangeWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int count, int after) {
			autofit();
		}
	}

	/**
	 * Refits after every layout pass, which is where a new width first becomes known.
	 */
	private class LayoutChangeListener implements View.OnLayoutChangeListener {

		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			autofit();
		}
	}

	/**
	 * Receives the new and old sizes in pixels after an autofit that changed the size.
	 */
	public static interface OnSizeChangeListener {
		public void onSizeChange(float newSize, float oldSize);
	}
}
