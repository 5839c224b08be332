/*
 * Draws a base bitmap fitted and centred in the view, then an overlay clipped to the top
 * clipHeight pixels. Both bitmaps go through the one matrix so they line up. updateMatrix rebuilds
 * that matrix from the view and bitmap sizes, and setBitmap and onSizeChanged call it whenever
 * either size changes. setClipPercent turns a percentage of the view height into clipHeight, and
 * the displayed-size getters read the scale back out of the matrix.
 */
package com.pelrofen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AnimationImageView2 extends ImageView {
	
	Paint paint;
	Bitmap bitmap;
	Bitmap overlayBitmap;
	
	Matrix matrix;
	
	Rect clipRect;
	
	int clipHeight = 0;
	
	public AnimationImageView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}
	
	public AnimationImageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	
	public AnimationImageView2(Context context) {
		super(context);
		initPaint();
	}
	
	private void initPaint() {
		matrix = new Matrix();
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLUE);
		
		clipRect = new Rect();
	}
	
	private void updateMatrix() {
		if (bitmap == null) {
			return;
		}
		
		float viewW = getWidth();
		float viewH = getHeight();
		
		float picW = bitmap.getWidth();
		float picH = bitmap.getHeight();
		
		matrix.reset();
		float outScale = Math.min(viewW / picW, viewH / picH);
		// Dividing the view's shorter side by the picture's longer side makes the picture fit a
		// square of the shorter side. E.g. a 400x300 view and an 800x600 picture give 300/800 =
		// 0.375, a 300x225 image.
		float inScale = Math.min(viewW, viewH) / Math.max(picW, picH);
		
		float s = inScale;
		matrix.postScale(s, s);
		
		// Centring offsets; with the numbers above, dx = (400 - 300) / 2 = 50 and dy = (300 - 225)
		// / 2 = 37.5.
		float dx = (viewW - picW * s) / 2;
		float dy = (viewH - picH * s) / 2;
		matrix.postTranslate(dx, dy);
	}
	
	public void setBitmap(Bitmap bmp) {
		if (bmp != null) {
			bitmap = bmp;
			updateMatrix();
			invalidate();
		}
	}
	
	public void setOverlayBitmap(Bitmap bmp) {
		// The overlay is drawn with the matrix computed from bitmap, not from itself, and this
		// setter requests no redraw.
		overlayBitmap = bmp;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null && !bitmap.isRecycled()) {
			canvas.drawBitmap(bitmap, matrix, null);
		}
		
		if (overlayBitmap == null) {
			return;
		}
		
		clipRect.set(0, 0, getWidth(), clipHeight);
		canvas.save();
		canvas.clipRect(clipRect);
		canvas.drawBitmap(overlayBitmap, matrix, null);
		canvas.restore();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A clip that covered the whole old height keeps covering the whole view after a resize; a
		// partial clip keeps its pixel height.
		if (clipHeight == oldh && overlayBitmap != null) {
			clipHeight = h;
		}
		updateMatrix();
		invalidate();
	}
	
	public void setClipPercent(int percent) {
		// E.g. a 300-pixel-high view at 40 percent gives clipHeight 120; before layout getHeight
		// is 0, so the result is 0.
		clipHeight = (int) (getHeight() * percent / 100f);
		invalidate();
	}
	
	public int getDisplayedWidth() {
		if (bitmap != null && matrix != null) {
			float[] fs = new float[9];
			matrix.getValues(fs);
			return (int) (bitmap.getWidth() * fs[Matrix.MSCALE_X]);
		}
		return 0;
	}
	
	public int getDisplayedHeight() {
		if (bitmap != null && matrix != null) {
			float[] fs = new float[9];
			matrix.getValues(fs);
			return (int) (bitmap.getHeight() * fs[Matrix.MSCALE_Y]);
		}
		return 0;
	}
}
