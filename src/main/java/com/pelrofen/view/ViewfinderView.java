/*
 * Draws the scan frame over a camera preview: a square centered in the view, the area outside it
 * filled with the mask color, and dark L-shaped marks at its four corners. init reads the mask
 * color, the corner thickness and length, the screen density and the frame half-size from
 * resources once. onDraw rebuilds the frame from the current view size on every draw.
 */
package com.pelrofen.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.pelrofen.BCRLite.R;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder
 * rectangle and partial transparency outside it, and marks its corners.
 */
@SuppressLint("DrawAllocation")
public final class ViewfinderView extends View {

	private Paint paint;
	private int maskColor;
	/**
	 * Half the frame's side length in pixels; init replaces this default with half of the qr_width
	 * dimension.
	 */
	private int framingSize = 246;

	/**
	 * Thickness of a corner stroke in pixels; cornerSize below is its length.
	 */
	private int cornerWidth = 10;
	/**
	 * Pixels per dp, added to the right and bottom corner coordinates so those marks reach
	 * slightly past the frame edge.
	 */
	private float density = 2.0f;
	private int cornerSize;
	private Rect framingRect = null;

	private static final String TAG = ViewfinderView.class.getSimpleName();

	public ViewfinderView(Context context) {
		super(context);
		init();
	}

	// This constructor is used when the class is built from an XML resource.
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Initialize - load colors and sizes from resources
	 */
	private void init() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		resources.getColor(R.color.viewfinder_laser);
		cornerWidth = resources.getDimensionPixelSize(R.dimen.qrcode_corner_width);
		cornerSize = resources.getDimensionPixelSize(R.dimen.qrcode_corner_size);
		DisplayMetrics dm = resources.getDisplayMetrics();
		density = dm.density;
		resources.getDimensionPixelSize(R.dimen.qrcode_middleline_move_step);
		framingSize = resources.getDimensionPixelSize(R.dimen.qr_width) / 2;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// The frame is centered on the view; with width 1080, height 1920 and framingSize 300 it
		// is (240, 660, 840, 1260). A view with no width yet gets no frame, and nothing is drawn.
		framingRect = getWidth() <= 0 ? null : new Rect(getWidth() / 2 - framingSize,
		        getHeight() / 2 - framingSize, getWidth() / 2 + framingSize, getHeight()
		                / 2 + framingSize);
		if (framingRect == null) {
			return;
		}
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// Draw the exterior (i.e. outside the framing rect) darkened
		paint.setColor(maskColor);
		paint.setStyle(Style.FILL);
		// Four bands cover the outside: the top across the full width, then left and right beside
		// the frame, then the bottom; the right and bottom bands start one pixel past the frame
		// edge.
		canvas.drawRect(0, 0, width, framingRect.top, paint);
		canvas.drawRect(0, framingRect.top, framingRect.left, framingRect.bottom + 1, paint);
		canvas.drawRect(framingRect.right + 1, framingRect.top, width,
		        framingRect.bottom + 1, paint);
		canvas.drawRect(0, framingRect.bottom + 1, width, height, paint);
		paint.setColor(Color.TRANSPARENT);
		paint.setStyle(Style.STROKE);
		canvas.drawRect(framingRect.left, framingRect.top, framingRect.right,
		        framingRect.bottom, paint);
		paint.setStyle(Style.FILL);
		// An opaque dark gray. Each corner below gets one rectangle cornerWidth wide and
		// cornerSize tall and one cornerSize wide and cornerWidth tall, which meet in an L.
		paint.setColor(0xff212121);
		// Draw the corner marks of the framing rect
		canvas.drawRect(framingRect.left, framingRect.top, framingRect.left + cornerWidth,
		        framingRect.top + cornerSize, paint);
		canvas.drawRect(framingRect.left, framingRect.top, framingRect.left + cornerSize,
		        framingRect.top + cornerWidth, paint);
		canvas.drawRect(framingRect.right - cornerWidth + density, framingRect.top,
		        framingRect.right + density, framingRect.top + cornerSize, paint);
		canvas.drawRect(framingRect.right - cornerSize, framingRect.top, framingRect.right
		        + density, framingRect.top + cornerWidth, paint);
		// The bottom corners extend to bottom + density, matching the right corners' right +
		// density.
		canvas.drawRect(framingRect.left, framingRect.bottom - cornerSize, framingRect.left
		        + cornerWidth, framingRect.bottom + density, paint);
		canvas.drawRect(framingRect.left, framingRect.bottom - cornerWidth + density,
		        framingRect.left + cornerSize, framingRect.bottom + density, paint);
		canvas.drawRect(framingRect.right - cornerWidth + density, framingRect.bottom
		        - cornerSize, framingRect.right + density, framingRect.bottom + density, paint);
		canvas.drawRect(framingRect.right - cornerSize, framingRect.bottom - cornerWidth
		        + density, framingRect.right + density, framingRect.bottom + density, paint);
	}
}
