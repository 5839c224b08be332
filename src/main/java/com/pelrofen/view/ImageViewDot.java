/*
 * ImageView that can paint a filled circle in its top-right corner, using a radius and color read
 * from the ImageViewDot style.
 */
package com.pelrofen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;


import com.pelrofen.BCRLite.R;

public class ImageViewDot extends ImageView {
	private boolean showDot = false;
	private Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float dotCenterX = -20;//outside the view when initializing
	private float dotCenterY = -20;
	private float dotRadius = 9;

	public ImageViewDot(Context context) {
		super(context);
		initPaint();
	}

	public ImageViewDot(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	
	/**
	 * Reads a style resource rather than the layout attributes, so every instance gets the same
	 * radius (default 10 px) and color (default 0).
	 */
	private void initPaint() {
		TypedArray a = this.getContext().obtainStyledAttributes(R.style.ImageViewDot, R.styleable.ImageViewDot);
        dotRadius = a.getDimensionPixelSize(1, 10);
        dotPaint.setColor(a.getColor(R.styleable.ImageViewDot_dotColor, 0));
        dotPaint.setStyle(Paint.Style.FILL);
        a.recycle();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (showDot) {
			// The center sits one radius in from the right and top edges, so a 48-wide view with
			// radius 9 gets (39,9).
			dotCenterX = getWidth()-dotRadius;
			dotCenterY = dotRadius;
			canvas.drawCircle(dotCenterX, dotCenterY, dotRadius, dotPaint);
		}
		
	}

}
