/*
 * Shows a bitmap through the inherited image matrix and lays a four-corner HighlightRegion over
 * it, which the user reshapes by dragging a corner or an edge midpoint. Region points arrive in
 * image units times a scale. applyRegion maps them into view coordinates, and getCropPoints and
 * getCropBounds invert the current image matrix and divide by the stored imageScale to return them
 * to those units. onTouchEvent picks a touch mode on ACTION_DOWN, changes the overlay on
 * ACTION_MOVE and normalizes its points on ACTION_UP, reporting each step to an EditListener. The
 * remembered region is reapplied by onLayout, and dewarpImage passes the bounds and imageSize to
 * ScannerEngine.
 */
package com.pelrofen.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.pelrofen.scanner.ScannerEngine;

import java.util.Arrays;

@SuppressWarnings("deprecation")
public class ImageEditView extends ImageViewTouchBase {

	private static final String TAG = "ImageEditView";

	private int orientation;

	/**
	 * Values for touchMode. ACTION_DOWN chooses MODE_EDIT_REGION when a corner is nearest and
	 * MODE_INTERNAL_DRAG when an edge midpoint is nearest; ACTION_UP and ACTION_CANCEL go back to
	 * MODE_NONE, which makes ACTION_MOVE do nothing.
	 */
	private static final int MODE_NONE = 0;
	private static final int MODE_EDIT_REGION = 1;
	private static final int MODE_INTERNAL_DRAG = 2;
	private static final int MODE_MOVE_REGION = 3;

	/**
	 * Previous touch position in view pixels; each ACTION_MOVE is applied as the difference from
	 * it.
	 */
	private float lastTouchX;
	private float lastTouchY;
	private HighlightRegion cropOverlay;

	private int touchMode = MODE_NONE;
	/**
	 * While false, onTouchEvent passes every event to the superclass. applyRegion sets it to true
	 * when it remembers the points, and onLayout reapplies a region only while it is true.
	 */
	private boolean cropEnabled = true;

	/**
	 * onTouchDown follows every ACTION_DOWN. setRegionPointMoved gets the selected corner's view
	 * coordinates on down and move. onRegionEdited fires on ACTION_UP after a change, and
	 * onTouchUp fires on up or cancel.
	 */
	public static interface EditListener {
		public void onTouchDown();

		public void onTouchUp();

		public void onRegionEdited();

		public void setRegionPointMoved(float x, float y);

	}

	private EditListener editListener;
	private boolean orientationChanged = false;
	RectF clipRect = new RectF();
	/**
	 * Region captured in setRegion units when the orientation changes, kept for the next changed
	 * layout together with pendingScale.
	 */
	private float[] pendingPoints;
	private float pendingScale;
	/**
	 * Scale last passed to applyRegion. The crop getters and the midpoint drag divide by it, so
	 * until a region is applied it is 0 and those float divisions give infinite or NaN values.
	 */
	private float imageScale;
	/**
	 * Read as {width, height} by dewarpImage.
	 */
	private int[] imageSize;

	public ImageEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ImageEditView(Context context) {
		super(context);
		init();
	}

	/**
	 * Sets the EditListener; every call site checks for null, so passing null silences all
	 * callbacks.
	 */
	public void setOnBitmapRecycledListener(EditListener listener) {
		editListener = listener;
	}

	private boolean touchEnabled = true;

	private boolean showRegion = true;
	private int regionColor = 0xFF1DA9FF;

	/**
	 * Until this runs, onTouchEvent returns false, onDraw draws no region and setCropEnabled does
	 * nothing.
	 */
	public void createRegion(int lineWidth) {
		cropOverlay = new HighlightRegion(this, lineWidth);
	}

	public void setRegionColor(int color) {
		regionColor = color;

	}

	private boolean regionEdited = false;
	/**
	 * Receives the rounded pre-resize region in setRegion units each time adjustBound succeeds.
	 */
	private int[] savedBounds = new int[8];
	private RectF tempRect = new RectF();

	private Matrix inverseMatrix = new Matrix();

	public void setImageSize(int[] size) {
		imageSize = size;
	}

	private float[] lastRegionPoints;
	private float lastRegionScale;

	/**
	 * Each of the eight values (x,y for four corners) is multiplied by scale and then mapped by
	 * the image matrix into view coordinates. For example, (10,20) with scale 2 becomes (20,40),
	 * and a matrix that only translates by (5,0) puts it at (25,40). The whole bitmap rectangle is
	 * mapped the same way to give the overlay its bounds.
	 */
	private void applyRegion(float[] points, float scale, boolean remember) {
		final boolean DEBUG = true;
		if (DEBUG) {
			Log.e(TAG, "setRegion: " + Arrays.toString(points));
		}
		// points must hold at least eight values.
		float[] p = new float[8];
		for (int i = 0; i < 8; i++) {
			p[i] = points[i] * scale;
		}

		Matrix imgMatrix = new Matrix(this.getImageMatrix());

		imgMatrix.mapPoints(p);
		RectF rctf = new RectF();
		int width = 0;
		int height = 0;
		// With no bitmap, the bounds collapse to a zero-size rectangle at the mapped origin.
		if (rotatedBitmap.getBitmap() != null) {
			width = rotatedBitmap.getBitmap().getWidth();
			height = rotatedBitmap.getBitmap().getHeight();
		}
		rctf.set(0, 0, width, height);
		imgMatrix.mapRect(rctf);

		if (cropOverlay != null) {
			cropOverlay.setRegion(rctf, p);
		}
		// Only a remembered region is reapplied later by onLayout; a region that is not remembered
		// also turns region editing off.
		if (remember) {
			cropEnabled = true;
			lastRegionPoints = points;
			lastRegionScale = scale;
		} else {
			cropEnabled = false;
		}
		invalidate();

		// 一次性增益应用到getcropbounds等
		this.imageScale = scale;
	}

	public void setRegion(float[] points, float scale) {
		applyRegion(points, scale, true);
	}

	/**
	 * Takes the minimum and maximum over the even (x) and odd (y) entries of the overlay points,
	 * in view coordinates, then grows them by getMargin() on every side and truncates. For x
	 * {10,50,50,10}, y {20,20,80,80} and a margin of 5, this gives Rect(5,15,55,85). Callers
	 * invalidate the union of this rectangle before and after a change.
	 */
	private Rect getBoundingRect() {
		float[] p = cropOverlay.getPoints();
		float minX = p[0];
		for (int i = 0; i < p.length; i += 2) {
			if (p[i] < minX) {
				minX = p[i];
			}
		}
		float maxX = p[0];
		for (int i = 0; i < p.length; i += 2) {
			if (p[i] > maxX) {
				maxX = p[i];
			}
		}
		float minY = p[1];
		for (int i = 1; i < p.length; i += 2) {
			if (p[i] < minY) {
				minY = p[i];
			}
		}
		float maxY = p[1];
		for (int i = 1; i < p.length; i += 2) {
			if (p[i] > maxY) {
				maxY = p[i];
			}
		}
		return new Rect((int) (minX - getMargin()),
				(int) (minY - getMargin()),
				(int) (maxX + getMargin()),
				(int) (maxY + getMargin()));

	}

	/**
	 * Records the starting orientation so that onConfigurationChanged can tell a real rotation
	 * from other configuration changes.
	 */
	private void init() {
		int sdkVersion = Build.VERSION.SDK_INT;
		if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		orientation = getResources().getConfiguration().orientation;
	}

	/**
	 * Gives the bitmap bounds in view pixels through getImageViewMatrix, truncated to ints, or
	 * null when there is no bitmap.
	 */
	Rect getImageRect() {
		if (rotatedBitmap == null || rotatedBitmap.getBitmap() == null) {
			return null;
		}
		RectF rctf = new RectF(0, 0, rotatedBitmap.getBitmap().getWidth(),
				rotatedBitmap.getBitmap().getHeight());
		Matrix m = getImageViewMatrix();
		m.mapRect(rctf);
		return new Rect((int) rctf.left, (int) rctf.top, (int) rctf.right,
				(int) rctf.bottom);
	}

	public boolean isRegionValid() {
		return cropOverlay.isEnabled();
	}

	public boolean isCropEnabled() {
		return cropEnabled;
	}

	/**
	 * The region is read through the current image matrix and divided by imageScale, and
	 * pendingScale keeps that scale, so the onLayout that follows multiplies it back and maps it
	 * through the new matrix.
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (orientation != newConfig.orientation) {
			orientation = newConfig.orientation;
			orientationChanged = true;
			pendingPoints = getCropPoints(false);
			pendingScale = imageScale;
		}
	}

	/**
	 * If the base drawing throws, the overlay is skipped for that frame. Otherwise the canvas is
	 * clipped to the bitmap plus the margin, so the region is drawn only over the image and a
	 * border around it.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
		} catch (Exception e) {
			Log.e(TAG, "Exception=", e);
			return;
		}

		if (rotatedBitmap != null && rotatedBitmap.getBitmap() != null) {

			float m = getMargin();
			// The margin is added in bitmap pixels before mapping, so its on-screen width changes
			// with the zoom.
			clipRect.set(-m, -m, rotatedBitmap.getBitmap().getWidth() + m,
					+rotatedBitmap.getBitmap().getHeight() + m);
			canvas.save();
			Matrix m1 = getImageViewMatrix();
			m1.mapRect(clipRect);
			canvas.clipRect(clipRect);

		}

		if (cropOverlay != null) {
			cropOverlay.setColor(regionColor);
			cropOverlay.setShowCorners(showRegion);
			if (rotatedBitmap != null && rotatedBitmap.getBitmap() != null) {
				cropOverlay.draw(canvas);
			}
		}
		// Restores only under the same condition that saved, which keeps save and restore paired.
		if (rotatedBitmap != null && rotatedBitmap.getBitmap() != null) {
			canvas.restore();
		}
	}

	/**
	 * A changed layout can move the image matrix, so the stored region is mapped again. After a
	 * rotation, pendingPoints is used first and lastRegionPoints is the fallback, and the flag is
	 * then cleared so that only one layout uses the pending values.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (changed) {
			if (orientationChanged) {
				if (cropEnabled && pendingPoints != null) {
					applyRegion(pendingPoints, pendingScale, true);
				} else if (cropEnabled && lastRegionPoints != null) {
					applyRegion(lastRegionPoints, lastRegionScale, true);
				}
				orientationChanged = false;
				Log.d(TAG, "onLayout after orientation changed");

			} else if (cropEnabled && lastRegionPoints != null) {
				applyRegion(lastRegionPoints, lastRegionScale, true);
			}

		}
	}

	/**
	 * When editing is off the superclass handles the event; when touch is disabled or there is no
	 * overlay the event is left unconsumed. The inverse image matrix is rebuilt on every event so
	 * that view points can be mapped to bitmap pixels.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!cropEnabled) {
			return super.onTouchEvent(event);
		}
		if (!touchEnabled) {
			return false;
		}

		if (cropOverlay == null) {
			return false;
		}
		final float x = event.getX();
		final float y = event.getY();
		inverseMatrix.reset();

		getImageMatrix().invert(inverseMatrix);

		HighlightRegion cropRegion = cropOverlay;
		float touchPoint[] = new float[2];

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Searches corners 4 down to 1 and then midpoints 4 down to 1, using a strict
			// comparison, so on a tie the handle checked first wins and a corner beats a midpoint.
			// A touch at (0,0) with corner 1 at (30,40) is 50 pixels away and selects index 1.
			double min = Double.MAX_VALUE;
			int index = -1;
			for (int i = 4; i > 0; i--) {
				double distance = Math.sqrt((cropRegion.points[2 * i - 2] - x)
						* (cropRegion.points[2 * i - 2] - x)
						+ (cropRegion.points[2 * i - 1] - y)
						* (cropRegion.points[2 * i - 1] - y));
				if (min > distance) {
					min = distance;
					index = i;
				}
			}

			for (int i = 4; i > 0; i--) {
				double distance = Math.sqrt((cropRegion.midPoints[2 * i - 2] - x)
						* (cropRegion.midPoints[2 * i - 2] - x)
						+ (cropRegion.midPoints[2 * i - 1] - y)
						* (cropRegion.midPoints[2 * i - 1] - y));
				if (min > distance) {
					min = distance;
					index = i + 4;
				}
			}

			// Only handles closer than 100 view pixels count. Indexes 1–4 select a corner, and 5–8
			// set the region's mode to midpoint 1–4.
			if (index >= 0 && min < 100) {
				if (index <= 4) {
					cropRegion.selectedIndex = index;
				} else {
					cropRegion.mode = index - 4;
				}
			} else {
				cropRegion.selectedIndex = -1;
				index = -1;
			}
			if (index >= 1 && index <= 4) {
				touchMode = MODE_EDIT_REGION;
				lastTouchX = x;
				lastTouchY = y;
				Point p = cropOverlay.getSelectedCorner();
				if (p != null) {
					touchPoint[0] = p.x;
					touchPoint[1] = p.y;
					inverseMatrix.mapPoints(touchPoint);
				}
				if (editListener != null && p != null) {
					editListener.setRegionPointMoved(p.x, p.y);
				}
			} else if (index >= 5 && index <= 8) {
				touchMode = MODE_INTERNAL_DRAG;
				lastTouchX = x;
				lastTouchY = y;

			}

			if (editListener != null) {
				editListener.onTouchDown();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (touchMode == MODE_NONE) {
				break;
			}
			// The old and new bounding rectangles are unioned so that the redraw clears the
			// previous outline. regionEdited is set only if a corner is selected and the touch
			// actually moved.
			if (touchMode == MODE_EDIT_REGION) {
				// touch point: x and y
				touchPoint[0] = x;
				touchPoint[1] = y;
				inverseMatrix.mapPoints(touchPoint);
				Rect r1 = getBoundingRect();
				cropRegion.moveSelectedCorner(x - lastTouchX, y - lastTouchY);
				Rect r2 = getBoundingRect();
				r2.union(r1);
				invalidate(r2);

				Point p = cropOverlay.getSelectedCorner();
				if (p != null) {
					touchPoint[0] = p.x;
					touchPoint[1] = p.y;
					inverseMatrix.mapPoints(touchPoint);
					if (x - lastTouchX != 0 || y - lastTouchY != 0) {
						regionEdited = true;
					}
				}

				lastTouchX = x;
				lastTouchY = y;
				if (editListener != null && p != null) {
					editListener.setRegionPointMoved(p.x, p.y);
				}
			} else if (touchMode == MODE_INTERNAL_DRAG) {
				touchPoint[0] = x;
				touchPoint[1] = y;
				inverseMatrix.mapPoints(touchPoint);
				float[] cropRegionPoints = cropOverlay.getNormalizedPoints();
				inverseMatrix.mapPoints(cropRegionPoints);
				int cropregionPoints[] = new int[8];
				for (int i = 0; i < cropregionPoints.length; i++) {
					cropregionPoints[i] = Math.round(cropRegionPoints[i]
							/ imageScale);
				}
				int result[] = new int[8];
				int c = Math.round(touchPoint[0] / imageScale);
				int r = Math.round(touchPoint[1] / imageScale);
				int touchpoint[] = new int[2];
				touchpoint[0] = c;
				touchpoint[1] = r;
				int width = 0;
				int height = 0;
				if (rotatedBitmap.getBitmap() != null) {
					width = rotatedBitmap.getBitmap().getWidth();
					height = rotatedBitmap.getBitmap().getHeight();
				}
				tempRect.set(-HighlightRegion.cornerRadius, -HighlightRegion.cornerRadius, width
						+ HighlightRegion.cornerRadius, height
						+ HighlightRegion.cornerRadius);
				if (tempRect.contains(touchPoint[0], touchPoint[1])) {
					int ret = ScannerEngine.adjustBound(cropregionPoints,
							touchpoint, result, 0);
					if (ret < 0) {
						// not resized
						Rect r1 = getBoundingRect();
						cropRegion.moveBy(x - lastTouchX, y - lastTouchY);
						Rect r2 = getBoundingRect();
						r2.union(r1);
						invalidate(r2);
					} else {
						for (int i = 0; i < result.length; i++) {
							savedBounds[i] = cropregionPoints[i];
						}
						float resultScaled[] = new float[8];
						for (int i = 0; i < result.length; i++) {
							resultScaled[i] = result[i] * imageScale;
						}
						tempRect.set(0, 0, width / imageScale, height
								/ imageScale);
						// Any coordinate outside 0..width/imageScale is clamped in bitmap pixels.
						// With width 1000 and imageScale 0.5 the limit is 2000, so an x of 2100
						// becomes 1000 and an x of -3 becomes 0.
						for (int i = 0; i < result.length; i += 2) {
							if (!tempRect.contains(result[i], result[i + 1])) {
								if (result[i] < 0) {
									resultScaled[i] = 0;
								}
								if (result[i] > width / imageScale) {
									resultScaled[i] = width;
								}
								if (result[i + 1] < 0) {
									resultScaled[i + 1] = 0;
								}
								if (result[i + 1] > height / imageScale) {
									resultScaled[i + 1] = height;
								}
							}
						}
						
						//convert back and save adjustbound result

						Matrix imgMatrix = new Matrix(this.getImageMatrix());
						imgMatrix.mapPoints(resultScaled);
						Rect r1 = getBoundingRect();
						cropRegion.resize(resultScaled);
						Rect r2 = getBoundingRect();
						r2.union(r1);
						invalidate(r2);
						regionEdited = true;
						lastTouchX = x;
						lastTouchY = y;
					}
				}

			} else if (touchMode == MODE_MOVE_REGION) {
				if (cropRegion != null) {
					float dx = x - lastTouchX;
					float dy = y - lastTouchY;
					boolean staysInside = true;
					for (int i = 1; i < 5; i++) {
						float x1 = cropRegion.points[2 * i - 2] + dx;
						float y1 = cropRegion.points[2 * i - 1] + dy;
						if (cropRegion.region == null
								|| !cropRegion.region.contains((int) x1,
										(int) y1)) {
							staysInside = false;
							break;
						}
					}
					if (staysInside) {
						for (int i = 1; i < 5; i++) {
							cropRegion.points[2 * i - 2] += dx;
							cropRegion.points[2 * i - 1] += dy;
						}
						// notice invalidate
						cropRegion.view.invalidate();
					}
					lastTouchX = x;
					lastTouchY = y;
					Log.e(TAG, "MODE_MOVE_REGION");
					return true;
				}
			}

			break;
		// After an edit the overlay's own points are normalized in place and then redrawn.
		case MotionEvent.ACTION_UP:
			if (regionEdited) {
				if (editListener != null) {
					editListener.onRegionEdited();
					regionEdited = false;
				}

				HighlightRegion.normalizePoints(cropOverlay.points);

				invalidate();
			}
			touchMode = MODE_NONE;

			if (editListener != null) {
				editListener.onTouchUp();
			}
			break;

		// A cancelled gesture ends the mode without reporting an edit or normalizing the points.
		case MotionEvent.ACTION_CANCEL:
			touchMode = MODE_NONE;
			if (editListener != null) {
				editListener.onTouchUp();
			}
			break;
		}
		return true;
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
	}

	/**
	 * Maps the overlay's view points back to bitmap pixels with the inverse image matrix;
	 * original=false also divides by imageScale. After setRegion with corner (100,50) and scale 2,
	 * true gives (200,100) and false gives (100,50). Without an overlay, an all-zero array is
	 * mapped instead.
	 */
	public float[] getCropPoints(boolean original) {
		float[] points = new float[8];
		float[] cropPoints;
		if (cropOverlay != null) {
			cropPoints = cropOverlay.getPoints();
		} else {
			cropPoints = points;
		}

		Matrix matrix = new Matrix();
		getImageMatrix().invert(matrix);
		matrix.mapPoints(cropPoints);
		if (!original) {
			for (int i = 0; i < 8; i++) {
				cropPoints[i] /= imageScale;
			}
		}

		return cropPoints;

	}

	/**
	 * Selectability and hiding always switch together, and nothing changes when there is no
	 * overlay.
	 */
	public void setCropEnabled(boolean enabled) {
		if (cropOverlay == null) {
			return;
		}

		cropOverlay.setSelectable(enabled);
		cropOverlay.setHidden(!enabled);
		cropEnabled = enabled;
		invalidate();
	}

	/**
	 * Follows the same path as getCropPoints, but normalizes the points before scaling and then
	 * truncates toward zero, so 12.9 becomes 12.
	 */
	public int[] getCropBounds(boolean original) {

		float[] points = new float[8];
		float[] cropPoints;
		if (cropOverlay != null) {
			cropPoints = cropOverlay.getPoints();
		} else {
			cropPoints = points;
		}

		Matrix matrix = new Matrix();
		getImageMatrix().invert(matrix);
		matrix.mapPoints(cropPoints);
		HighlightRegion.normalizePoints(cropPoints);

		if (!original) {
			for (int i = 0; i < 8; i++) {
				cropPoints[i] /= imageScale;
			}
		}

		int[] ret = new int[cropPoints.length];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = (int) cropPoints[i];
		}
		return ret;
	}

	/**
	 * The bounds are taken in setRegion units and must fit imageSize. The result is true only when
	 * isValidRect is nonzero and the native call returns an array. A missing native library, or a
	 * null imageSize that throws inside the try, is logged and gives false.
	 */
	public boolean dewarpImage(int dpiInPlaneTo) {
		int[] pointsInPlaneFrom = getCropBounds(false);
		int[] sizeInPlaneFrom = imageSize;
		boolean dWarpSuccess = false;
		try {
			int valid = ScannerEngine.isValidRect(pointsInPlaneFrom,
					sizeInPlaneFrom[0], sizeInPlaneFrom[1]);
			int[] pbo = null;
			if (valid != 0) {

				pbo = ScannerEngine.nativeDewarpImagePlaneForSize(dpiInPlaneTo,
						sizeInPlaneFrom[0], sizeInPlaneFrom[1],
						pointsInPlaneFrom);
				Log.d(TAG, "cropBounds " + Arrays.toString(pointsInPlaneFrom));
				if (pbo != null) {
					Log.d(TAG, "size " + Arrays.toString(pbo));
				}
			} else {
				Log.d(TAG, "valid == 0");
			}
			dWarpSuccess = pbo != null;

		} catch (UnsatisfiedLinkError e) {
			Log.e(TAG, "UnsatisfiedLinkError ", e);
		} catch (NullPointerException e) {
			Log.e(TAG, "NullPointerException ", e);
		}
		return dWarpSuccess;
	}

	/**
	 * Wraps the bitmap with rotation 0 before installing it.
	 */
	public void setBitmap(Bitmap bmp) {
		RotatedBitmap rotatedBitmap = new RotatedBitmap(bmp, 0);
		setRotatedBitmap(rotatedBitmap, true);
	}

}
