/*
 * Extends ImageViewTouchBase with a GestureDetector and a ScaleDetector, each given a listener
 * built on this view, and adds scrollBy, which pans through the base class and then refreshes the
 * image.
 */
package com.pelrofen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.View;

import com.pelrofen.gesture.ScaleDetector;

public class TouchImageView extends ImageViewTouchBase {
	GestureDetector gestureDetector;
	ScaleDetector scaleDetector;

	public TouchImageView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);

		gestureDetector = new GestureDetector(new GestureListener(this));

		scaleDetector = new ScaleDetector(getContext(), new ScaleListener(this));
	}

	/**
	 * Empty, so any listener passed in is discarded.
	 */
	@Override
	public void setOnTouchListener( View.OnTouchListener l ) 
	{
		
	}
	
	public final void scrollBy( float distanceX, float distanceY ) 
	{
		super.panBy( distanceX, distanceY );
		refreshImage();
	}
}
