/*
 * Draws a list of highlight rectangles over an image and lets the user drag or resize one of them,
 * zooming and panning so the touched rectangle stays on screen. Each highlight carries its own
 * matrix, which this class keeps in step with the image. Layout and zoom copy the image matrix
 * into it, and translation posts the same offset to it. A touch down picks a highlight, each move
 * feeds finger deltas to it, and release zooms to it, frees it and recenters the image.
 */
package com.pelrofen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

public class CropImageView extends ImageViewTouchBase {
    public ArrayList<HighlightView> highlightViews = new ArrayList<HighlightView>();
    HighlightView activeHighlight = null;
    /**
     * Hit code from the active highlight's getHitMode, reused for every move of the gesture.
     */
    int touchMode;
    float lastTouchX;
    float lastTouchY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < highlightViews.size(); i++) {
            highlightViews.get(i).draw(canvas);
        }
    }

    private void zoomToHighlight(HighlightView hv) {
        Rect viewR = hv.rect;
        float relativeW = viewR.width();
        float relativeH = viewR.height();
        float currentScale = getCurrentScale();
        // Example: a 1000x800 view and a 200x100 highlight give ratios 3 and 4.8. The smaller one,
        // times a current scale of 1, yields 3, and the result is never below 1.
        float ratioViewWToHV = getWidth() / relativeW * .6F;
        float ratioViewHToHV = getHeight() / relativeH * .6F;
        float scale = Math.min(ratioViewWToHV, ratioViewHToHV);
        scale = scale * currentScale;
        scale = Math.max(1F, scale);

        // Zooms only when the target differs from the current scale by more than 10% of the
        // target. With target 3 and current 1 the difference is 0.67, so it animates around the
        // highlight's centre mapped into view coordinates.
        if (Math.abs(scale - getCurrentScale()) / scale > .1) {
            float[] coordinates = new float[] { hv.rectF.centerX(),
                    hv.rectF.centerY() };
            getImageMatrix().mapPoints(coordinates);
            zoomToAnimated(scale, coordinates[0], coordinates[1], 300F);
        }

        keepHighlightInView(hv);
    }

    private void keepHighlightInView(HighlightView hv) {
        Rect viewR = hv.rect;
        // The X1/Y1 values are positive and pan right or down when the rectangle runs past the
        // left or top edge. The X2/Y2 values are negative and pan left or up when it runs past the
        // right or bottom edge. When both sides overflow, the left or top correction wins.
        int panDeltaX1 = Math.max(0, 0 - viewR.left);
        int panDeltaX2 = Math.min(0, getWidth() - viewR.right);
        int panDeltaY1 = Math.max(0, 0 - viewR.top);
        int panDeltaY2 = Math.min(0, getHeight() - viewR.bottom);

        int panDeltaX = panDeltaX1 != 0 ? panDeltaX1 : panDeltaX2;
        int panDeltaY = panDeltaY1 != 0 ? panDeltaY1 : panDeltaY2;
        if (panDeltaX != 0 || panDeltaY != 0) {
            panBy(panDeltaX, panDeltaY);
        }
    }

    @Override
    protected void zoomToCenter(float scale, float centerX, float centerY) {
        super.zoomToCenter(scale, centerX, centerY);
        for (HighlightView hv : highlightViews) {
            // Copies the image matrix after the superclass zoom so each highlight's screen region
            // follows the new scale.
            hv.matrix.set(getImageMatrix());
            hv.updateRegion();
        }
    }

    @Override
    protected void postTranslateBy(float deltaX, float deltaY) {
        // Does not call the superclass. It translates the support matrix and posts the same offset
        // to every highlight matrix, so the rectangles move with the picture.
        suppMatrix.postTranslate(deltaX, deltaY);
        for (int i = 0; i < highlightViews.size(); i++) {
            HighlightView hv = highlightViews.get(i);
            hv.matrix.postTranslate(deltaX, deltaY);
            hv.updateRegion();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Without a bitmap there is nothing to align the highlights to.
        if (rotatedBitmap.getBitmap() == null) {
            return;
        }

        for (HighlightView hv : highlightViews) {
            hv.matrix.set(getImageMatrix());
            hv.updateRegion();
            if (hv.needsCentering) {
                zoomToHighlight(hv);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                for (int i = 0; i < highlightViews.size(); i++) {
                    HighlightView hv = highlightViews.get(i);
                    int edge = hv.getHitMode(event.getX(), event.getY());
                    // Any hit code other than 1 selects this highlight; 32 moves it and any other
                    // code resizes it. The inner break ends the loop, so overlapping highlights go
                    // to the earliest one in the list.
                    if (edge != 1) {
                        this.touchMode = edge;
                        activeHighlight = hv;
                        this.lastTouchX = event.getX();
                        this.lastTouchY = event.getY();
                        activeHighlight
                                .setModifyMode(edge == 32 ? HighlightView.ModifyMode.Move
                                        : HighlightView.ModifyMode.Grow);
                        break;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                if (activeHighlight != null) {
                    zoomToHighlight(activeHighlight);
                    activeHighlight.setModifyMode(HighlightView.ModifyMode.None);
                }
                this.activeHighlight = null;
                break;

            case MotionEvent.ACTION_MOVE:
                if (activeHighlight != null) {
                    // Deltas run from the previous event, not from the down point, which is why
                    // the last position is updated after each step.
                    activeHighlight.moveCornerBy(touchMode,
                            event.getX() - lastTouchX, event.getY()
                                    - lastTouchY);
                    this.lastTouchX = event.getX();
                    this.lastTouchY = event.getY();
                    keepHighlightInView(activeHighlight);
                }

                break;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // Recentering runs on every release, and during a move only while the image is at
                // scale 1.
                center(true, true);
                break;

            case MotionEvent.ACTION_MOVE:
                if (getCurrentScale() == 1) {
                    center(true, true);
                }
                break;
        }
        // Every event is reported as consumed, and the superclass touch handler is never called.
        return true;
    }

    public void addHighlightView(HighlightView hv) {
        highlightViews.add(hv);
        invalidate();
    }

}
