package com.pelrofen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that fits its bitmap (with its rotation) into the view and lets it be zoomed and
 * moved: the base matrix fits it, the supplementary matrix holds the user's zoom and pan.
 */
public class ImageViewTouchBase extends ImageView {

    /** Told when a bitmap the view showed is let go. */
    public interface OnBitmapRecycledListener {
        void onBitmapRecycled(Bitmap bitmap);
    }

    /** The fitting scale is at most this. */
    static final float MAX_FIT_SCALE = 3f;

    protected Matrix baseMatrix = new Matrix();
    public Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    protected RotatedBitmap rotatedBitmap = new RotatedBitmap(null);
    protected Handler handler = new Handler();
    float maxZoom = 1f;
    int thisWidth = -1;
    int thisHeight = -1;
    /** Room kept free around the fitted image, in pixels. */
    protected float margin;
    /** Runs once at the next layout, when the view has its size and the bitmap is fitted to it. */
    Runnable onLayoutRunnable;
    private BitmapRecycler recycler;
    private OnBitmapRecycledListener recycledListener;

    public ImageViewTouchBase(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setRecycler(BitmapRecycler recycler) {
        this.recycler = recycler;
    }

    public void setOnBitmapRecycledListener(OnBitmapRecycledListener listener) {
        recycledListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        thisWidth = right - left;
        thisHeight = bottom - top;
        if (rotatedBitmap.getBitmap() != null) {
            getProperBaseMatrix(rotatedBitmap, baseMatrix);
            setImageMatrix(getImageViewMatrix());
            maxZoom = computeMaxScale();
        }
        Runnable r = onLayoutRunnable;
        if (r != null) {
            onLayoutRunnable = null;
            r.run();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap, 0);
    }

    private void setImageBitmap(Bitmap bitmap, int rotation) {
        super.setImageBitmap(bitmap);
        Drawable d = getDrawable();
        if (d != null) {
            d.setDither(true);
        }
        Bitmap old = rotatedBitmap.getBitmap();
        rotatedBitmap.setBitmap(bitmap);
        rotatedBitmap.setRotation(rotation);
        if (old != null && old != bitmap) {
            if (recycler != null) {
                recycler.recycle(old);
            }
            if (recycledListener != null) {
                recycledListener.onBitmapRecycled(old);
            }
        }
    }

    /** Shows nothing; the bitmap shown so far is let go. */
    public void clear() {
        setBitmap(null, true);
    }

    public void setBitmap(Bitmap bitmap, boolean resetSupp) {
        setRotatedBitmap(new RotatedBitmap(bitmap), resetSupp);
    }

    public void setImageRotateBitmap(RotatedBitmap bitmap) {
        setRotatedBitmap(bitmap, true);
    }

    /**
     * Before the view has a size, the bitmap waits for the layout. resetSupp drops the zoom and
     * pan.
     */
    public void setRotatedBitmap(RotatedBitmap bitmap, boolean resetSupp) {
        if (getWidth() <= 0) {
            onLayoutRunnable = new ImageViewTouchRunnable(this, bitmap, resetSupp);
            return;
        }
        if (bitmap.getBitmap() != null) {
            getProperBaseMatrix(bitmap, baseMatrix);
            setImageBitmap(bitmap.getBitmap(), bitmap.getRotation());
        } else {
            baseMatrix.reset();
            setImageBitmap(null);
        }
        if (resetSupp) {
            suppMatrix.reset();
        }
        setImageMatrix(getImageViewMatrix());
        maxZoom = computeMaxScale();
    }

    /** Moves the image back so that it fills the view where it can, or sits in its middle. */
    public void center(boolean horizontal, boolean vertical) {
        if (rotatedBitmap.getBitmap() == null) {
            return;
        }
        Matrix m = getImageViewMatrix();
        RectF rect = new RectF(0, 0, rotatedBitmap.getBitmap().getWidth(), rotatedBitmap.getBitmap().getHeight());
        m.mapRect(rect);
        float height = rect.height();
        float width = rect.width();
        float deltaX = 0;
        float deltaY = 0;
        if (vertical) {
            int viewHeight = getHeight();
            if (height < viewHeight) {
                deltaY = (viewHeight - height) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom;
            }
        }
        if (horizontal) {
            int viewWidth = getWidth();
            if (width < viewWidth) {
                deltaX = (viewWidth - width) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }
        postTranslateBy(deltaX, deltaY);
        setImageMatrix(getImageViewMatrix());
    }

    protected float getValue(Matrix matrix, int whichValue) {
        matrix.getValues(matrixValues);
        return matrixValues[whichValue];
    }

    public float getMargin() {
        return margin;
    }

    /** The space kept free around the picture on each side, in pixels. */
    public void setMargin(float margin) {
        this.margin = margin;
    }

    /** The user's zoom: 1 is the fitted size. */
    public float getCurrentScale() {
        return getValue(suppMatrix, Matrix.MSCALE_X);
    }

    /** Fits the bitmap, turned by its rotation, into the view, centred, at most 3 times bigger. */
    private void getProperBaseMatrix(RotatedBitmap bitmap, Matrix matrix) {
        float viewWidth = getWidth() - 2 * margin;
        float viewHeight = getHeight() - 2 * margin;
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        matrix.reset();
        if (w <= 0 || h <= 0) {
            return;
        }
        float scale = Math.min(Math.min(viewWidth / w, MAX_FIT_SCALE), Math.min(viewHeight / h, MAX_FIT_SCALE));
        matrix.postConcat(bitmap.getRotateMatrix());
        matrix.postScale(scale, scale);
        matrix.postTranslate(margin + (viewWidth - w * scale) / 2f, margin + (viewHeight - h * scale) / 2f);
    }

    /** The matrix the image is drawn with: fitting, then zoom and pan. */
    public Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    /** Zooming stops where a bitmap pixel is 4 screen pixels. */
    protected float computeMaxScale() {
        if (rotatedBitmap.getBitmap() == null || thisWidth <= 0 || thisHeight <= 0) {
            return 1f;
        }
        float fw = (float) rotatedBitmap.getWidth() / thisWidth;
        float fh = (float) rotatedBitmap.getHeight() / thisHeight;
        return Math.max(1f, Math.max(fw, fh) * 4);
    }

    /** Zooms to scale about the point (centerX, centerY), then keeps the image in view. */
    protected void zoomToCenter(float scale, float centerX, float centerY) {
        if (scale > maxZoom) {
            scale = maxZoom;
        }
        float oldScale = getCurrentScale();
        float deltaScale = scale / oldScale;
        suppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
        center(true, true);
    }

    public void zoomTo(float scale) {
        zoomToCenter(scale, getWidth() / 2f, getHeight() / 2f);
    }

    public void zoomToPoint(float scale, float pointX, float pointY) {
        zoomToCenter(scale, pointX, pointY);
    }

    /** Zooms step by step over durationMs. */
    public void zoomToAnimated(float scale, float centerX, float centerY, float durationMs) {
        float incrementPerMs = (scale - getCurrentScale()) / durationMs;
        float oldScale = getCurrentScale();
        long startTime = System.currentTimeMillis();
        handler.post(new ZoomRunnable(this, durationMs, startTime, oldScale, incrementPerMs, centerX, centerY));
    }

    protected void postTranslateBy(float deltaX, float deltaY) {
        suppMatrix.postTranslate(deltaX, deltaY);
    }

    public void panBy(float dx, float dy) {
        postTranslateBy(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }
}
