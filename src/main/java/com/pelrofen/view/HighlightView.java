package com.pelrofen.view;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * The crop frame over an image: kept in image coordinates (rectF), drawn in view coordinates
 * (rect, through matrix). Its edges are dragged to grow it, its inside to move it.
 */
public class HighlightView {

    /** What a drag does. */
    public enum ModifyMode {
        None, Move, Grow
    }

    public static final int GROW_NONE = 1;
    public static final int GROW_LEFT_EDGE = 2;
    public static final int GROW_RIGHT_EDGE = 4;
    public static final int GROW_TOP_EDGE = 8;
    public static final int GROW_BOTTOM_EDGE = 16;
    public static final int MOVE = 32;

    /** How near an edge, in view pixels, a touch must be to take it. */
    static final float HYSTERESIS = 20f;
    /** The smallest side of the frame, in view pixels. */
    static final float MIN_SIZE = 25f;

    final View view;
    public Matrix matrix;
    public Rect rect;
    public RectF rectF;
    public boolean needsCentering;
    private Rect imageRect;
    private boolean maintainAspectRatio;
    private float aspectRatio;
    private boolean focused;
    private ModifyMode mode = ModifyMode.None;
    private final Paint focusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HighlightView(View view) {
        this.view = view;
        focusPaint.setARGB(125, 50, 50, 50);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(3f);
        outlinePaint.setColor(0xFF1DA9FF);
    }

    /**
     * m maps image to view; imageRect bounds the frame; cropRect is where it starts. circle is
     * not drawn differently; maintainAspectRatio keeps the start's width to height.
     */
    public void setup(Matrix m, Rect imageRect, RectF cropRect, boolean circle, boolean maintainAspectRatio) {
        this.matrix = new Matrix(m);
        this.imageRect = new Rect(imageRect);
        this.rectF = new RectF(cropRect);
        this.maintainAspectRatio = maintainAspectRatio;
        this.aspectRatio = cropRect.width() / cropRect.height();
        this.rect = computeLayout();
        needsCentering = true;
    }

    public void setFocus(boolean focused) {
        this.focused = focused;
    }

    public void setModifyMode(ModifyMode mode) {
        if (this.mode != mode) {
            this.mode = mode;
            view.invalidate();
        }
    }

    /** The frame in the image, in whole pixels. */
    public Rect getCropRect() {
        return new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
    }

    /** Recomputes the view rectangle after the matrix changed. */
    public void updateRegion() {
        rect = computeLayout();
        view.invalidate();
    }

    private Rect computeLayout() {
        RectF r = new RectF(rectF);
        matrix.mapRect(r);
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }

    /** Which edges (sum of GROW_ flags), MOVE for the inside, or GROW_NONE for outside. */
    public int getHitMode(float x, float y) {
        Rect r = computeLayout();
        boolean verticalCheck = y >= r.top - HYSTERESIS && y < r.bottom + HYSTERESIS;
        boolean horizCheck = x >= r.left - HYSTERESIS && x < r.right + HYSTERESIS;
        int retval = GROW_NONE;
        if (Math.abs(r.left - x) < HYSTERESIS && verticalCheck) {
            retval |= GROW_LEFT_EDGE;
        }
        if (Math.abs(r.right - x) < HYSTERESIS && verticalCheck) {
            retval |= GROW_RIGHT_EDGE;
        }
        if (Math.abs(r.top - y) < HYSTERESIS && horizCheck) {
            retval |= GROW_TOP_EDGE;
        }
        if (Math.abs(r.bottom - y) < HYSTERESIS && horizCheck) {
            retval |= GROW_BOTTOM_EDGE;
        }
        if (retval == GROW_NONE && r.contains((int) x, (int) y)) {
            retval = MOVE;
        }
        return retval;
    }

    /** Moves (edge MOVE) or grows the given edges by a drag of (dx, dy) view pixels. */
    public void moveCornerBy(int edge, float dx, float dy) {
        Rect r = computeLayout();
        if (edge == GROW_NONE) {
            return;
        }
        float xDelta = dx * (rectF.width() / r.width());
        float yDelta = dy * (rectF.height() / r.height());
        if (edge == MOVE) {
            moveBy(xDelta, yDelta);
            return;
        }
        if ((edge & (GROW_LEFT_EDGE | GROW_RIGHT_EDGE)) == 0) {
            xDelta = 0;
        }
        if ((edge & (GROW_TOP_EDGE | GROW_BOTTOM_EDGE)) == 0) {
            yDelta = 0;
        }
        RectF next = new RectF(rectF);
        if ((edge & GROW_LEFT_EDGE) != 0) {
            next.left += xDelta;
        }
        if ((edge & GROW_RIGHT_EDGE) != 0) {
            next.right += xDelta;
        }
        if ((edge & GROW_TOP_EDGE) != 0) {
            next.top += yDelta;
        }
        if ((edge & GROW_BOTTOM_EDGE) != 0) {
            next.bottom += yDelta;
        }
        if (maintainAspectRatio) {
            if (xDelta != 0) {
                next.bottom = next.top + next.width() / aspectRatio;
            } else {
                next.right = next.left + next.height() * aspectRatio;
            }
        }
        float minSide = MIN_SIZE * (rectF.width() / Math.max(1, r.width()));
        if (next.width() < minSide || next.height() < minSide) {
            return;
        }
        if (next.left < imageRect.left || next.top < imageRect.top || next.right > imageRect.right
                || next.bottom > imageRect.bottom) {
            return;
        }
        rectF.set(next);
        updateRegion();
    }

    /** Moves the frame, kept inside the image. */
    void moveBy(float dx, float dy) {
        rectF.offset(dx, dy);
        rectF.offset(Math.max(0, imageRect.left - rectF.left), Math.max(0, imageRect.top - rectF.top));
        rectF.offset(Math.min(0, imageRect.right - rectF.right), Math.min(0, imageRect.bottom - rectF.bottom));
        updateRegion();
    }

    /** Dims the image outside the frame when focused, then draws the frame. */
    public void draw(Canvas canvas) {
        Rect r = computeLayout();
        if (focused) {
            Rect viewRect = new Rect();
            view.getDrawingRect(viewRect);
            canvas.drawRect(viewRect.left, viewRect.top, viewRect.right, r.top, focusPaint);
            canvas.drawRect(viewRect.left, r.bottom, viewRect.right, viewRect.bottom, focusPaint);
            canvas.drawRect(viewRect.left, r.top, r.left, r.bottom, focusPaint);
            canvas.drawRect(r.right, r.top, viewRect.right, r.bottom, focusPaint);
        }
        canvas.drawRect(r, outlinePaint);
    }
}
