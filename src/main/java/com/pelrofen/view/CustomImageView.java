/*
 * Handles pinch zoom, one-finger panning, double-tap zoom toggling, single taps and long presses
 * on an image, and hands horizontal drags to an enclosing pager once the picture sits at an edge.
 * A GestureDetector sees each event first. Events it does not consume drive a small touch state
 * machine in onTouchEvent: startTouch records the starting span, scale or finger position, and
 * resetTouchState closes the gesture and recomputes the edge state from the mapped bitmap bounds.
 * The next down and drag read that edge state to decide whether the pager may intercept. A
 * boundary listener receives true or false as gestures start, end or are handed over.
 */
package com.pelrofen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class CustomImageView extends ImageViewTouchBase {
    public interface BoundaryListener {
        public void onBoundaryChanged(boolean boundary);
    }

    public interface LongPressListener {
        public void onLongPress2();
    }

    public interface SingleTapListener {
        public void onSingleTap();
    }

    /**
     * Straight-line distance between two points; for (0,0) and (3,4) it returns 5.
     */
    public static float distance(final float x1, final float y1,
            final float x2, final float y2) {
        return (float) Math.sqrt(Math.abs(Math.pow(x1 - x2, 2)
                + Math.pow(y1 - y2, 2)));
    }

    private BoundaryListener stateListener;
    private SingleTapListener tapListener = null;
    private LongPressListener longPressListener;
    private GestureDetector gestureDetector = null;
    private float lastTouchX;
    private float lastTouchY;
    // 0: idle, 1: two-finger zoom, 2: single finger down, 3: single finger drag
    private int touchState;
    private float initialSpan;
    /**
     * Scale at pinch start. Each two-finger move multiplies it by the current span over
     * initialSpan.
     */
    private float initialScale;
    private boolean debugEnabled = false;
    /**
     * When false, zoomToCenter, zoomToPoint and the margin changes do nothing.
     */
    private boolean scrollEnabled = true;
    // 0: no edge, 1: left edge, 2: right edge, 3: image narrower than the view
    int edgeState = 0;
    // The pager of the page that shows this view; it leaves the drags of a wide picture to it.
    private ImageViewPage viewPager = null;

    public CustomImageView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureListener());
    }
    
    private void startTouch(MotionEvent event) {
        switch (this.touchState) {
            case 1:
                if (this.stateListener != null) {
                    this.stateListener.onBoundaryChanged(true);
                }
                this.initialSpan = CustomImageView.distance(event.getX(0),
                        event.getY(0), event.getX(1), event.getY(1));
                // Example: fingers 20 apart count as 50, so spreading them to 100 doubles the
                // scale instead of multiplying it by five.
                if (this.initialSpan < 50) {
                    this.initialSpan = 50; // keep the initial span from getting too small
                }
                this.initialScale = this.getCurrentScale();
                if (this.debugEnabled) {
                    Log.v("DEBUG",
                            "orgLen: "
                                    + new Float(this.initialSpan).toString());
                }
                break;

            case 2:
                // One finger on an unzoomed image reports false, and on a zoomed image reports
                // true.
                if (this.getCurrentScale() <= 1.0f) {
                    if (this.stateListener != null) {
                        this.stateListener.onBoundaryChanged(false);
                    }
                } else {
                    if (this.stateListener != null) {
                        this.stateListener.onBoundaryChanged(true);
                    }
                }
                this.lastTouchX = event.getX();
                this.lastTouchY = event.getY();
        }
    }

    private void resetTouchState() {
        // Only the pinch and single-finger-down states notify the listener; a finished drag (state
        // 3) ends without a callback.
        switch (this.touchState) {
            case 1:
                if (this.stateListener != null) {
                    this.stateListener.onBoundaryChanged(false);
                }
                break;

            case 2:
                if (this.stateListener != null) {
                    this.stateListener.onBoundaryChanged(false);
                }
        }

        this.touchState = 0;
        // Recomputed after each gesture so the next down and drag know whether the picture sits at
        // an edge.
        this.edgeState = this.getEdgeState();
    }


    // need getEdgeState() to know if user can swipe left or right
    public int getEdgeState() {
        if ( rotatedBitmap.getBitmap() == null ) return 0;
        // Maps the bitmap's full bounds through the current view matrix to get its on-screen
        // rectangle.
        Matrix m = this.getImageViewMatrix();
        RectF r = new RectF(0, 0, rotatedBitmap.getBitmap().getWidth(), rotatedBitmap
                .getBitmap().getHeight());
        m.mapRect(r);

        // The width test runs first, so an image exactly as wide as the view with left at 0
        // reports 1, not 3. Left and right are compared for exact equality.
        if (r.width() < this.getWidth()) {
            return 3;
        } else if (r.left == 0) {
            return 1;
        } else if (r.right == this.getWidth()) {
            return 2;
        } else {
            return 0;
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the detector reports the event handled, as onDoubleTap and onSingleTapConfirmed do,
        // the state machine below never sees that event.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_POINTER_2_DOWN:
                this.touchState = 1;
                this.startTouch(event);
                break;

            case MotionEvent.ACTION_DOWN:
                this.touchState = 2;
                this.startTouch(event);
                if (viewPager != null) {
                    // The pager may intercept only when the last gesture left the image narrower
                    // than the view; otherwise this view keeps the drag. edgeState starts at 0, so
                    // the first touch keeps it.
                    viewPager.requestDisallowInterceptTouchEvent(edgeState != 3);
                }
                break;

            case MotionEvent.ACTION_UP:
                this.resetTouchState();
                break;

            case MotionEvent.ACTION_POINTER_2_UP:
                // Zeroing the state before resetTouchState means no boundary callback is sent
                // here. The position at pointer index 0 becomes the new drag origin.
                this.touchState = 0;
                this.resetTouchState();
                this.lastTouchX = event.getX(0);
                this.lastTouchY = event.getY(0);
                break;

            case MotionEvent.ACTION_MOVE:
                // Any move outside a pinch counts as a drag, including moves that follow the end
                // of a pinch.
                if (this.touchState != 1) {
                    this.touchState = 3;
                }

                switch (this.touchState) {
                    case 1:
                        if (event.getPointerCount() == 2) {
                            final float nowLen = CustomImageView.distance(
                                    event.getX(0), event.getY(0), event.getX(1),
                                    event.getY(1));
                            // Example: an initial scale of 1.5, a span of 200 and a current span
                            // of 300 give 2.25.
                            float scale = this.initialScale * nowLen
                                    / this.initialSpan;
                            // Scales below 1.02 snap to 1 and give the view 10-pixel side margins;
                            // larger scales remove the margins.
                            if (scale < 1.02) {
                                scale = 1;
                                setZoomMargins(true);
                            } else {
                                setZoomMargins(false);
                            }
                            this.zoomTo(scale);
                            Log.v("DEBUG", "CurrentLen: "
                                    + CustomImageView.distance(event.getX(0),
                                    event.getY(0), event.getX(1),
                                    event.getY(1)));
                        }
                        break;

                    case 3: // 拖动图片
                        // Dragging toward an edge the picture already touches (finger moving left
                        // at state 2, right at state 1) hands the gesture to the pager. edgeState
                        // is cleared, and the last position is not updated on this branch.
                        if ((this.edgeState == 2 && (event
                                .getX() - this.lastTouchX < 0))
                                || (this.edgeState == 1 && ((event
                                .getX() - this.lastTouchX) > 0))) {
                            if (this.stateListener != null) {
                                this.stateListener.onBoundaryChanged(false);
                            }
                            if (viewPager != null) {
                                viewPager.requestDisallowInterceptTouchEvent(false);
                            }
                            this.edgeState = 0;
                        } else {
                            this.panBy(event.getX() - this.lastTouchX,
                                    event.getY() - this.lastTouchY);
                            this.center(true, true);
                            this.lastTouchX = event.getX();
                            this.lastTouchY = event.getY();
                        }
                }
        }

        return true; // indicate event was handled
    }

    public void setTapListener(final SingleTapListener listener) {
        this.tapListener = listener;
    }

    public void setLongPressListener(final LongPressListener listener) {
        this.longPressListener = listener;
    }

    private void setZoomMargins(final boolean smaller) {
        if (!this.scrollEnabled) {
            return;
        }

        // The cast assumes the view's layout parameters are RelativeLayout ones.
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this
                .getLayoutParams();
        if (smaller) {
            params.rightMargin = 10;
            params.leftMargin = 10;
        } else {
            params.leftMargin = 0;
            params.rightMargin = 0;
        }

        this.setLayoutParams(params);
    }

    public void setBitmap(final Bitmap bm) {
        this.setBitmap(bm, true);
    }

    public void setScrollEnabled(final boolean enabled) {
        this.scrollEnabled = enabled;
    }

    /** Binds the view to the pager of its page, which then pages only at the picture's edges. */
    public void setViewPager(ImageViewPage pager) {
        this.viewPager = pager;
    }

    public void setStateListener(final BoundaryListener listener) {
        this.stateListener = listener;
    }
    @Override
    protected void zoomToCenter(float scale, float centerX, float centerY) {
        if ( ! this.scrollEnabled ){
            return;
        }
        super.zoomToCenter(scale, centerX, centerY);
    }

    @Override
    public void zoomToPoint(float scale, float pointX, float pointY) {
        if (!this.scrollEnabled) {
            return;
        }
        // Pans the point to the view centre, then zooms about the centre. In a 1000x800 view, the
        // point (700, 300) pans by (-200, 100).
        final float cx = this.getWidth() / 2.0f;
        final float cy = this.getHeight() / 2.0f;
        this.panBy(cx - pointX, cy - pointY);
        this.zoomToCenter(scale, cx, cy);
    }

    private class GestureListener extends
            GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(final MotionEvent e) {
            // Toggles between the maximum scale and 1, setting the margins the same way the pinch
            // path does.
            if (CustomImageView.this.getCurrentScale() < CustomImageView.this.computeMaxScale()) {
                CustomImageView.this.setZoomMargins(false);
                CustomImageView.this.zoomTo(CustomImageView.this.computeMaxScale());
            } else {
                CustomImageView.this.setZoomMargins(true);
                CustomImageView.this.zoomTo(1.0f);
            }
            
            return true;
        }

        @Override
        public void onLongPress(final MotionEvent e) {
            if (CustomImageView.this.longPressListener != null) {
                CustomImageView.this.longPressListener.onLongPress2();
            }
        }

        @Override
        public boolean onSingleTapConfirmed(final MotionEvent e) {
            if (CustomImageView.this.tapListener != null) {
                CustomImageView.this.tapListener.onSingleTap();
            }
            return true;
        }
    }
}
