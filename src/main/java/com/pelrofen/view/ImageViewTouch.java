/*
 * Touch image view that adds translateBy, which shifts the supplementary matrix and then calls
 * center(true, true).
 */
package com.pelrofen.view;

import android.content.Context;
import android.util.AttributeSet;

public class ImageViewTouch extends ImageViewTouchBase {

	public ImageViewTouch(Context context, AttributeSet attrs)
	{
		super( context, attrs );
	}

	public ImageViewTouch(Context context)
	{
		super( context );
	}
	
	public void translateBy(float dx, float dy) {
		this.suppMatrix.postTranslate( dx, dy );
		center( true, true );
	}
	
	

}
