package in.srain.cube.views.ptr.header;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.Random;

public class h extends Animation {

    public float b;
    public PointF a;
    private PointF f;
    private PointF g;
    private float d;
    private float e;

    private Paint c = new Paint();

    // Random offset in the range [1, range]
    public void a(int range) {
        Random random = new Random();
        // nextInt(range) gives 0..range-1, so b runs from range down to 1; with range 5 it is one
        // of 5, 4, 3, 2 or 1. range must be positive, or nextInt throws.
        b = -random.nextInt(range) + range;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear blend of the start and end alpha; from 0.2 to 1.0 at time 0.5 gives 0.6.
        float alphaNow = d + (e - d) * interpolatedTime;
        a(alphaNow);
    }

    // Animates the line's alpha from one value to another
    public void a(float from, float to) {
        d = from;
        e = to;
        start();
    }

    // Alpha in [0, 1]
    public void a(float alpha) {
        // The cast truncates, so 0.5 gives 127 rather than 128.
        int alphaInt = (int) (255f * alpha);
        c.setAlpha(alphaInt);
    }

    public void a(Canvas canvas) {
        canvas.drawLine(f.x, f.y, g.x, g.y, c);
    }

}
