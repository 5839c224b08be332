/*
 * Shows a bitmap through an image matrix built as a base matrix followed by a support matrix.
 * onLayout rebuilds the base so the bitmap is centred and scaled to a share of the view. zoomTo
 * scales the support matrix about the view centre and shifts it to close gaps at the edges.
 * Releasing the back key resets the zoom to 1 when it is above 1.
 */
package com.pelrofen.camcard.cardholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageView;

import log.Logger;
import com.pelrofen.log.LoggerFactory;
import com.pelrofen.view.AnimFrame;

abstract class SimpleImageViewTouchBase extends ImageView {

	Logger logger = LoggerFactory.getLogger("SimpleImageViewTouchBase");
	protected Handler handler;
	
	/**
	 * baseMatrix is rebuilt on each layout to fit and centre the bitmap; supportMatrix holds the
	 * zoom and shift applied after it.
	 */
	protected Matrix baseMatrix = new Matrix();
	protected Matrix supportMatrix = new Matrix();
	/**
	 * Reused by getImageViewMatrix, so a matrix it returns changes on the next call.
	 */
	private final Matrix displayMatrix = new Matrix();
	/**
	 * Scratch buffer for getScale, so no array is allocated per call.
	 */
	private final float[] matrixValues = new float[9];

	/**
	 * Holds the bitmap currently shown; setImageBitmap resets its rotation to 0, and onLayout
	 * applies its rotate matrix.
	 */
	protected final AnimFrame rotateBitmap = new AnimFrame(null);
	/**
	 * Zero means zoomTo applies no upper limit and does not update the zoom flags.
	 */
	float maxZoom;
	/**
	 * Both are -1 until the first onLayout records the real size.
	 */
	int viewWidth = -1;
	int viewHeight = -1;
	private BitmapChangeListener bitmapListener;
	private boolean zoomable = true;
	private boolean zoomed = false;
	/**
	 * Runs once at the next layout; it is cleared before running, so a task that sets it again
	 * runs on the following layout.
	 */
	private Runnable pendingLayoutTask = null;
	
	public SimpleImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		handler = new Handler();
		setScaleType(ScaleType.MATRIX);
		zoomable = true;
		zoomed = false;
		init();
	
		logger.debug("ImageViewTouchBase(Context context, AttributeSet attrs)");
	}
	
	private void init() {
		logger.debug("init()");
	}
	
	/**
	 * Reads the X scale of supportMatrix alone, so 1 means no zoom beyond the base fit, whatever
	 * the base scale is.
	 */
	private float getScale() {
		logger.debug("getScale()");
		logger.debug("getScale(Matrix matrix)");
		
		supportMatrix.getValues(matrixValues);
		logger.debug("getValue(Matrix matrix, int whichValue) mMatrixValues[Matrix.MSCALE_X]=" + matrixValues[Matrix.MSCALE_X]);
		return matrixValues[Matrix.MSCALE_X];
	}

	private void zoomTo(float scale) {
		float cx = getWidth() / 2F;
		float cy = getHeight() / 2F;
		if ((scale > maxZoom) && (maxZoom != 0)) {
			scale = maxZoom;
		}

		
		// The target is absolute, so it is divided by the current scale to get a relative factor;
		// from 2 down to 1 the factor is 0.5.
		scale /= getScale();
		
		supportMatrix.postScale(scale, scale, cx, cy);
		setImageMatrix(getImageViewMatrix());
		
		if (rotateBitmap.getBitmap() != null) {
			Matrix tmp = getImageViewMatrix();
			float left = 0;
			float top = 0;
			float right = rotateBitmap.getBitmap().getWidth();
			float bottom = rotateBitmap.getBitmap().getHeight();
			RectF rect = new RectF(left, top, right, bottom);
			tmp.mapRect(rect);
			float deltaX = 0;
			float deltaY = 0;
			float height = rect.height();
			float width = rect.width();
			// A side smaller than the view is centred; a larger one is pulled flush to close a
			// gap. For a view 800 high and a mapped rect from 100 to 600, deltaY is
			// (800-500)/2-100 = 50.
			if (height < getHeight()) {
				deltaY = (getHeight() - height) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < getHeight()) {
				deltaY = getHeight() - rect.bottom;
			}
			if (width < getWidth()) {
				deltaX = (getWidth() - width) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < getWidth()) {
				deltaX = getWidth() - rect.right;
			}
			supportMatrix.postTranslate(deltaX, deltaY);
			logger.debug("postTranslate(float dx, float dy)");
			setImageMatrix(getImageViewMatrix());
			logger.debug("center deltaX=" + deltaX + "  deltaY=" + deltaY);
		}
		logger.debug("zoomTo(float scale, float centerX, float centerY)");

		// At or above maxZoom further zoom is turned off; at scale 1 or below the image counts as
		// not zoomed.
		if (maxZoom != 0) {
			if (getScale() >= maxZoom) {
				logger.debug("zoomIn(flate rate) too big mMaxZoom=" + maxZoom);
				if (maxZoom == 0) {
					zoomTo(1.25F);
					zoomed = true;
				} else {
					zoomable = false;
					zoomed = true;
				}
			} else {
				if (getScale() <= 1) {
					zoomed = false;
					logger.debug("1 too small");
					zoomable = true;
				} else {
					zoomed = true;
					zoomable = true;
				}
				logger.debug("zoomTo(float scale)");
			}
		}
	}

	private Matrix getImageViewMatrix() {
		// Base comes first, so the zoom and shift act in view coordinates after the fit.
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(supportMatrix);
		logger.debug("getImageViewMatrix()  mDisplayMatrix" + displayMatrix);
		return displayMatrix;
	}

	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
				// Tracking starts on the first press so onKeyUp can tell a full press from a
				// canceled one.
				event.startTracking();
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()
				&& (getScale() > 1.0F)) {
			// Only a release of a tracked, uncanceled back press resets the zoom; the event still
			// goes to the superclass.
			zoomTo(1.0F);
		}
		return super.onKeyUp(keyCode, event);
	}

	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		viewWidth = right - left;
		viewHeight = bottom - top;
		Runnable r = pendingLayoutTask;
		if (r != null) {
			pendingLayoutTask = null;
			r.run();
		}
		if (rotateBitmap.getBitmap() != null) {
			
			AnimFrame bmp = rotateBitmap;
			Matrix matrix = baseMatrix;
			float viewWidth = getWidth();
			float viewHeight = getHeight();
			float w = bmp.getWidth();
	        float h = bmp.getHeight();
	        matrix.reset();
	        float widthScale = viewWidth / w;
	        float heightScale = viewHeight / h;
	        // Each ratio is capped at 2, so a small bitmap is at most doubled before the extra
	        // factor below.
	        widthScale = Math.min(widthScale, 2F);
	        heightScale = Math.min(heightScale, 2F);
	        float bmScale = Math.min(widthScale, heightScale);
	        // card-shaped bitmap, width to height about 1.7
	        if (bmp.getWidth() * 10 / bmp.getHeight() == 17) {
	        	logger.debug("getProperBaseMatrix() bmScale == 17");
	 	       	matrix.postConcat(bmp.getRotateMatrix());
	 	       	matrix.postScale(0.9F * bmScale, 0.9F * bmScale);
	 	       	matrix.postTranslate((viewWidth - w * 0.9F * bmScale) / 2F, (viewHeight - h * 0.9F * bmScale) / 2F);
	        }else{
	        	logger.debug("getProperBaseMatrix() bmScale != 17");
	 	       	matrix.postConcat(bmp.getRotateMatrix());
	 	       	float bm_scale_small;
	 	       	// Other bitmaps get 0.58 of the fit when taller than wide and 0.9 otherwise.
	 	       	if(h > w){
	 	       		bm_scale_small = (float)(bmScale * 0.58);
	 	       	}else{
	 	       		bm_scale_small = (float)(bmScale * 0.9);
	 	       	}
	 	       	matrix.postScale(bm_scale_small, bm_scale_small);
	 	      	matrix.postTranslate((viewWidth - bm_scale_small * w) / 2F, (viewHeight - bm_scale_small * h) / 2F);
	        }
	        logger.debug("getProperBaseMatrix(RotateBitmap bitmap, Matrix matrix) h=" + h + " w=" + w);
			// The new base is combined with the existing support matrix, so a zoom survives a
			// layout.
			setImageMatrix(getImageViewMatrix());
		}
		logger.debug("onLayout");
	}
	

	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		Drawable d = getDrawable();
		if (d != null) {
			// Dithering is turned on for the drawable the superclass just made from the bitmap.
			d.setDither(true);
		}
		Bitmap old = rotateBitmap.getBitmap();
		// The base matrix for the new bitmap is rebuilt in onLayout, not here.
		rotateBitmap.setBitmap(bitmap);
		rotateBitmap.setRotation(0);
		
		if ((old != null) && (old != bitmap) && (bitmapListener != null)) {
			BitmapChangeListener listener = bitmapListener;
		}
		logger.debug("setImageBitmap(Bitmap bitmap, int rotation)");
	
		logger.debug("setImageBitmap(Bitmap bitmap)");
	}
}
