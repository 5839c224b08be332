package in.srain.cube.views.ptr.header;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.Random;

public class h extends Animation {

    public float translationX;
    public PointF midPoint;
    private PointF mCStartPoint;
    private PointF mCEndPoint;
    private float mFromAlpha;
    private float mToAlpha;

    private Paint mPaint = new Paint();

    public h(PointF start, PointF end) {
        mCStartPoint = start;
        mCEndPoint = end;
    }

    // Random offset in the range [1, range]
    public void resetPosition(int range) {
        Random random = new Random();
        // nextInt(range) gives 0..range-1, so translationX runs from range down to 1; with range 5 it is one
        // of 5, 4, 3, 2 or 1. range must be positive, or nextInt throws.
        translationX = -random.nextInt(range) + range;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear blend of the start and end alpha; from 0.2 to 1.0 at time 0.5 gives 0.6.
        float alphaNow = mFromAlpha + (mToAlpha - mFromAlpha) * interpolatedTime;
        setAlpha(alphaNow);
    }

    // Animates the line's alpha from one value to another
    public void start(float from, float to) {
        mFromAlpha = from;
        mToAlpha = to;
        start();
    }

    // Alpha in [0, 1]
    public void setAlpha(float alpha) {
        // The cast truncates, so 0.5 gives 127 rather than 128.
        int alphaInt = (int) (255f * alpha);
        mPaint.setAlpha(alphaInt);
    }

    public void draw(Canvas canvas) {
        canvas.drawLine(mCStartPoint.x, mCStartPoint.y, mCEndPoint.x, mCEndPoint.y, mPaint);
    }

}
