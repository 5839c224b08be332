/*
 * Paints a decoded bitmap once onto a TextureView, rotated and scaled to the view width. setData
 * stores the decoded bitmap under the object lock and starts a thread running run(). run takes and
 * clears that bitmap, polls every 10 ms for a canvas, then draws, posts and recycles it. Detaching
 * interrupts a waiting worker.
 */
package com.pelrofen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

public class ImageProcessView2 extends TextureView implements Runnable {
	Bitmap bitmap;
	int rotation;
	Thread worker;

	public ImageProcessView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ImageProcessView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ImageProcessView2(Context context) {
		super(context);
		init(context);
	}

	void init(Context context) {

	}

	public void startProcessing() {
		worker = new Thread(this);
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

	/**
	 * Swaps the field with null under the same lock as setData, so a given bitmap is drawn or
	 * recycled by at most one run.
	 */
	private synchronized Bitmap takeBitmap() {
		Bitmap taken = bitmap;
		bitmap = null;
		return taken;
	}

	public void run() {
		Bitmap bitmap = takeBitmap();
		if (bitmap == null) {
			return;
		}
		// lockCanvas returns null until the texture is available; an interrupt while waiting
		// recycles the bitmap and ends the run.
		Canvas c = lockCanvas();
		while (c == null) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
				bitmap.recycle();
				return;
			}
			c = lockCanvas();
		}

		// Rotation about the origin, a shift by the bitmap height, then scaling to the canvas
		// width; for rotation 90 this fills the width exactly.
		Matrix mapper = new Matrix();
		mapper.postRotate(rotation);
		mapper.postTranslate(bitmap.getHeight(), 0);
		float scale = (float) c.getWidth() / bitmap.getHeight();
		mapper.postScale(scale, scale);
		c.drawBitmap(bitmap, mapper, null);
		unlockCanvasAndPost(c);
		bitmap.recycle();
	}

	/**
	 * Retries at sample sizes 2 to 4 after running out of memory, and returns null if all attempts
	 * fail.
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

	/**
	 * Decoding runs outside the lock; only the hand-off to the worker is synchronized.
	 */
	public void setData(byte[] data, int[] windowSize, int actualWidth,
			int actualHeight, int rotation) {
		Bitmap decoded = decodeBitmap(data);
		synchronized (this) {
			bitmap = decoded;
		}
		this.rotation = rotation;
		setVisibility(View.VISIBLE);
		startProcessing();
	}
}
