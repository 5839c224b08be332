/*
 * Draws a faint full ring with a fixed-length arc that moves around it at a steady speed in
 * degrees per second. Each onDraw advances the angle by the uptime since the previous frame and
 * invalidates again while the view is VISIBLE, so the drawing keeps itself going. A visibility
 * change clears the frame time, so time spent hidden does not make the arc jump. Only the angle is
 * kept in the saved instance state.
 */
package com.pelrofen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinning arc that shows work going on; it turns while it is shown.
 */
public class ProgressWheel extends View {

    /** Degrees a second. */
    static final float SPEED = 270f;
    /**
     * Length of the moving arc, in degrees.
     */
    static final float ARC = 100f;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * angle stays in 0 to 360; lastTime is the uptime of the previous frame, and 0 means there is
     * none yet.
     */
    private float angle;
    private long lastTime;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float width = 3 * getResources().getDisplayMetrics().density;
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(width);
        barPaint.setColor(0xFF1DA9FF);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(width);
        rimPaint.setColor(0x221DA9FF);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A 40 dp square by default, e.g. 120 px at density 3, unless the parent imposes a size.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by half the stroke so the line stays inside the view; the circle uses the smaller
        // side from the top-left corner, so in a non-square view it sits in that corner.
        float inset = barPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        bounds.set(inset, inset, size - inset, size - inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        long now = SystemClock.uptimeMillis();
        // The first frame after a reset only records the time. Later, e.g. 16 ms at 270 degrees a
        // second adds 4.32 degrees.
        if (lastTime > 0) {
            angle = (angle + SPEED * (now - lastTime) / 1000f) % 360;
        }
        lastTime = now;
        // Canvas angle 0 points right, so subtracting 90 makes angle 0 start at the top.
        canvas.drawArc(bounds, angle - 90, ARC, false, barPaint);
        // Keeps redrawing only while this view itself is VISIBLE; the check reads this view's own
        // flag, not its ancestors'.
        if (getVisibility() == VISIBLE) {
            invalidate();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Cleared on every change, so the next frame starts counting afresh instead of adding the
        // hidden time.
        lastTime = 0;
        if (visibility == VISIBLE) {
            invalidate();
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // lastTime is not saved, so the first frame after a restore only records the time.
        WheelSavedState state = new WheelSavedState(super.onSaveInstanceState());
        state.angle = angle;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State of any other class goes to the superclass unchanged.
        if (!(state instanceof WheelSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        WheelSavedState s = (WheelSavedState) state;
        super.onRestoreInstanceState(s.getSuperState());
        angle = s.angle;
    }

    /** The wheel's angle, kept across a configuration change. */
    static class WheelSavedState extends BaseSavedState {

        /**
         * Parcelable requires a public static CREATOR field to rebuild this state.
         */
        public static final Parcelable.Creator CREATOR = new WheelSavedStateCreator();

        float angle;

        WheelSavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Must read in the same order writeToParcel writes: the superclass state first, then the
         * angle.
         */
        WheelSavedState(Parcel in, ClassLoader loader) {
            super(in);
            angle = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // Written after the superclass state, the order the Parcel constructor reads it back.
            out.writeFloat(angle);
        }
    }
}
