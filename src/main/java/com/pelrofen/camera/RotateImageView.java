/*
 * ImageView that draws its drawable rotated about the content center and can animate toward a new
 * orientation. setOrientation records a target angle, direction and timing, and each onDraw moves
 * displayDegrees toward that target and requests another frame until endTime passes.
 */
package com.pelrofen.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;

import app.util.AppUtils;

public class RotateImageView extends TwoStateImageView implements Rotatable {
    /**
     * All three angles stay in 0..359; onDraw uses displayDegrees, while startDegrees and
     * targetDegrees bound the current animation.
     */
    private int displayDegrees = 0;
    private int startDegrees = 0;
    private int targetDegrees = 0;

    private boolean clockwise = false;
    private boolean animate = true;
    private long startTime = 0;
    private long endTime = 0;

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOrientation(int degrees, boolean animation) {
        animate = animation;
        // Normalises to 0..359, so -90 becomes 270; an unchanged target returns early without
        // restarting the animation.
        degrees = degrees >= 0 ? degrees % 360 : degrees % 360 + 360;
        if (degrees == targetDegrees)
            return;
        targetDegrees = degrees;
        if (animate) {
            startDegrees = displayDegrees;
            startTime = AnimationUtils.currentAnimationTimeMillis();
            // The turn takes the shorter way: from 350 to 10 the raw diff of -340 becomes 20,
            // which is clockwise, while from 10 to 350 it becomes -20.
            int diff = targetDegrees - displayDegrees;
            diff = diff >= 0 ? diff % 360 : diff % 360 + 360;
            diff = diff > 180 ? diff - 360 : diff;
            clockwise = diff >= 0;
            // The duration comes from turning at 270 degrees per second, so 180 degrees takes 666
            // ms.
            endTime = startTime + Math.abs(diff) * 1000 / 270;
        } else {
            displayDegrees = targetDegrees;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null)
            return;

        Rect bounds = drawable.getBounds();
        int w = bounds.right - bounds.left;
        int h = bounds.bottom - bounds.top;

        if (w == 0 || h == 0)
            return; // nothing to draw

        // While the target differs, the elapsed ms (negated for counterclockwise) goes to
        // AppUtils.scaledMultiplyAdd with 270, 1000 and startDegrees, and the result is wrapped to
        // 0..359. Once endTime passes, the angle snaps to the target and no further frame is
        // requested.
        if (displayDegrees != targetDegrees) {
            long time = AnimationUtils.currentAnimationTimeMillis();
            if (time < endTime) {
                int deltaTime = (int) (time - startTime);
                int degrees = AppUtils.scaledMultiplyAdd(clockwise ? deltaTime : -deltaTime, 270, 1000, startDegrees);
                degrees = degrees >= 0 ? degrees % 360 : degrees % 360 + 360;
                displayDegrees = degrees;
                invalidate();
            } else {
                displayDegrees = targetDegrees;
            }
        }

        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getPaddingRight();
        int bottom = getPaddingBottom(); 

        int uw = getWidth() - left - right;
        int uh = getHeight() - top - bottom;

        int saveCount = canvas.getSaveCount();

        // With FIT_CENTER the canvas shrinks uniformly only when the drawable exceeds the padded
        // area, by the smaller axis ratio; a 200x100 drawable in a 100x100 area gets a scale of
        // 0.5.
        if (getScaleType() == ScaleType.FIT_CENTER && (uh < h || uw < w)) {
            float scalex = (float) uw / w;
            float scaley = (float) uh / h;
            float scale = Math.min(scalex, scaley);
            canvas.scale(scale, scale, (float) uw / 2, (float) uh / 2);
        }

        // The origin moves to the content center, the canvas turns by minus displayDegrees, and
        // the drawable is offset by half its size so that its center sits on that origin.
        canvas.translate(left + uw / 2, top + uh / 2);
        canvas.rotate(-displayDegrees);
        canvas.translate(-w / 2, -h / 2);

        drawable.draw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
