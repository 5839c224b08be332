/*
 * Decodes image bytes into a bitmap and paints it once onto a translucent SurfaceView that sits as
 * a media overlay, rotated and scaled to the surface width. setData decodes the bytes, stores the
 * holder and rotation, shows the view and starts a worker thread. The worker polls every 10 ms
 * until the surface gives it a canvas, then draws, posts and recycles the bitmap. Detaching
 * interrupts the worker.
 */
package com.pelrofen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class ImageProcessView extends SurfaceView implements Runnable {
	SurfaceHolder surfaceHolder;
	Bitmap bitmap;
	int rotation;
	Thread worker;

	public ImageProcessView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ImageProcessView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ImageProcessView(Context context) {
		super(context);
		init(context);
	}

	void init(Context context) {
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		if (!isInEditMode()) {
			setZOrderMediaOverlay(true);
		}
	}

	/**
	 * Copies the fields into final locals, so the thread draws the bitmap and rotation from this
	 * call even if setData runs again.
	 */
	public void startProcessing() {
		final Bitmap bitmap = this.bitmap;
		final int rotation = this.rotation;
		worker = new Thread(new Runnable() {
			public void run() {
				process(bitmap, rotation);
			}
		});
		worker.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A detached view gets no surface, so a worker still waiting for one is stopped.
		if (worker != null) {
			worker.interrupt();
		}
	}

	public void run() {
		process(bitmap, rotation);
	}

	/**
	 * surfaceHolder must already be set, as setData does before starting the worker. On interrupt,
	 * the interrupt flag is restored and the bitmap is recycled before the method returns.
	 */
	private void process(Bitmap bitmap, int rotation) {
		if (bitmap == null) {
			return;
		}
		Canvas c = surfaceHolder.lockCanvas();
		while (c == null) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
				bitmap.recycle();
				return;
			}
			c = surfaceHolder.lockCanvas();
		}

		// Rotates about the origin, shifts right by the bitmap height, then scales the surface
		// width over the bitmap height. With rotation 90 and an 800×600 bitmap, x lands in 0..600
		// and a 1080-wide surface gives a scale of 1.8, so the image fills the width exactly.
		Matrix mapper = new Matrix();
		mapper.postRotate(rotation);
		mapper.postTranslate(bitmap.getHeight(), 0);
		float scale = (float) c.getWidth() / bitmap.getHeight();
		mapper.postScale(scale, scale);
		c.drawBitmap(bitmap, mapper, null);
		surfaceHolder.unlockCanvasAndPost(c);
		bitmap.recycle();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		canvas.drawColor(Color.RED);

	}

	/**
	 * After an OutOfMemoryError, retries with inSampleSize 2, 3 and 4. It returns null if every
	 * attempt fails, and bytes that never decode are also tried four times.
	 */
	Bitmap decodeBitmap(byte[] data) {
		Bitmap bmp = null;
		for (int i = 1; i < 5 && bmp == null; i++) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = i;
			try {
				bmp = BitmapFactory.decodeByteArray(data, 0, data.length,
						options);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return bmp;
	}

	public void setData(byte[] data, int[] windowSize, int actualWidth,
			int actualHeight, int rotation) {
		bitmap = decodeBitmap(data);
		surfaceHolder = getHolder();
		this.rotation = rotation;
		setVisibility(View.VISIBLE);
		startProcessing();
	}
}
