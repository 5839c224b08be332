package com.pelrofen.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A layout which handles the preview aspect ratio. */
public class PreviewFrameLayout extends RelativeLayout
		implements
			FocusListener
{
	private ViewFocusListener helper;
	private double aspectRatio;
	
	public PreviewFrameLayout(Context context, AttributeSet attrs)
	{
		super(context , attrs);
		
		setAspectRatio(4d / 3d);
		helper=new ViewFocusListener(this);
	}
	@Override
	protected void onFinishInflate()
	{
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
	}
	
	public void setAspectRatio(double ratio)
	{
		// A ratio of zero or less is rejected. Layout is requested only when the ratio actually
		// changes.
		if (ratio <= 0.0)
		{
			throw new IllegalArgumentException();
		}

		if (aspectRatio != ratio)
		{
			aspectRatio = ratio;
			requestLayout();
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		// The focus helper is told about every layout, including ones where nothing changed.
		helper.onLayoutChanged(changed, l, t, r, b);
	}
	
	// Modify the width and height to align with aspect ratio. One of them
	// is actually unchanged.
	@Override
	protected void onMeasure(int widthSpec, int heightSpec)
	{
		int previewWidth = MeasureSpec.getSize(widthSpec);
		int previewHeight = MeasureSpec.getSize(heightSpec);

		int paddingWidth = getPaddingLeft() + getPaddingRight();
		int paddingHeight = getPaddingTop() + getPaddingBottom();

		int compareWidth = previewWidth - paddingWidth;
		int compareHeight = previewHeight - paddingHeight;

		// The ratio is applied with the shorter side as width. A landscape area is swapped here
		// and swapped back below.
		boolean rotated = compareWidth > compareHeight;

		if (rotated)
		{
			int temp = compareWidth;
			compareWidth = compareHeight;
			compareHeight = temp;
		}

		// Get the max available width/height under the given spec.
		int maxWidth = compareWidth;
		int maxHeight = compareHeight;

		// Calculate the max width/height base on the aspect ratio.
		if (maxHeight > maxWidth * aspectRatio)
		{
			maxHeight = (int) (maxWidth * aspectRatio);
		}
		else
		{
		
			maxWidth = (int) (maxHeight / aspectRatio);
		}
		
		if (rotated )
		{
			int temp = maxWidth; 
			maxWidth = maxHeight;
			maxHeight = temp;
		}
	
		// Ask children to follow the new preview dimension.
		super.onMeasure(MeasureSpec.makeMeasureSpec(maxWidth+paddingWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(maxHeight+paddingHeight, MeasureSpec.EXACTLY));
	}
}
