/*
 * Android view animation that turns its view about the Y axis while moving it along the camera's Z
 * axis. initialize turns the pivot into pixels and creates the Camera, and applyTransformation
 * builds each frame's matrix from them. The animation framework calls initialize before any frame,
 * which applyTransformation depends on.
 */
package com.pelrofen.isad;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns the ad about the vertical axis through a pivot, from one angle to another, pushed back
 * by depthZ (into the screen as it goes when reverse, out of it otherwise).
 */
class Rotate3dAnimation extends Animation {
    final PelrofenAdView view;
    private final float fromDegrees;
    private final float toDegrees;
    private final int pivotXType;
    private final float pivotXValue;
    private final int pivotYType;
    private final float pivotYValue;
    private final float depthZ;
    private final boolean reverse;
    private float pivotX;
    private float pivotY;
    private Camera camera;

    Rotate3dAnimation(PelrofenAdView view, float fromDegrees, float toDegrees, int pivotXType, float pivotXValue,
            int pivotYType, float pivotYValue, float depthZ, boolean reverse) {
        this.view = view;
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.pivotXType = pivotXType;
        this.pivotXValue = pivotXValue;
        this.pivotYType = pivotYType;
        this.pivotYValue = pivotYValue;
        this.depthZ = depthZ;
        this.reverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // Pivot types are Animation's ABSOLUTE, RELATIVE_TO_SELF or RELATIVE_TO_PARENT; e.g.
        // RELATIVE_TO_SELF with 0.5 on a view 200 pixels wide gives pivotX 100.
        pivotX = resolveSize(pivotXType, pivotXValue, width, parentWidth);
        pivotY = resolveSize(pivotYType, pivotYValue, height, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The angle is linear in the interpolated time: from 0 to 90 at 0.5 gives 45 degrees.
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        Matrix matrix = t.getMatrix();
        camera.save();
        // Reverse moves the depth from 0 to depthZ, otherwise from depthZ to 0; with depthZ 300 at
        // time 0.25, that is 75 and 225 respectively.
        camera.translate(0.0f, 0.0f, reverse ? depthZ * interpolatedTime : depthZ * (1.0f - interpolatedTime));
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // Shifting the pivot to the origin before the camera's matrix and back after it makes the
        // turn happen about the pivot rather than the view's top-left corner.
        matrix.preTranslate(-pivotX, -pivotY);
        matrix.postTranslate(pivotX, pivotY);
    }
}
