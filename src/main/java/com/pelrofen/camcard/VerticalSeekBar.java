/*
 * A vertical seek bar that reports progress changes and the end of a drag to one SeekBarListener
 * set with setListener. While no listener is set, those events are dropped.
 */
package com.pelrofen.camcard;

import android.content.Context;
import android.util.AttributeSet;

public class VerticalSeekBar extends AbsVerticalSeekBar {
    private SeekBarListener listener;
	public VerticalSeekBar(final Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.seekBarStyle);
	}

	public VerticalSeekBar(final Context context, AttributeSet attrs, final int theme) {
		super(context, attrs, theme);
	}
	
	@Override
	final void onStartTrackingTouch() {
        if (this.listener != null) {
        	SeekBarListener listener = this.listener;
        }
	}

	@Override
	final void setProgressFraction(float progress, boolean fromUser) {
		// The superclass runs first so that getCurrentProgress already returns the new value when
		// the listener is notified.
		super.setProgressFraction(progress, fromUser);
        if (listener != null)
             listener.onProgressChanged(this, getCurrentProgress());
	}

	public final void setListener(SeekBarListener listener) {
        this.listener = listener;
	}

	@Override
	final void onStopTrackingTouch() {
        if (listener != null)
        	listener.onStopTrackingTouch(this);
	}
	
}
