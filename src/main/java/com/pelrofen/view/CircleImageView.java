/*
 * An ImageView that clips its image to a circle and strokes a border over it, with colour and
 * width read from the CircleImageView styleable attributes. init puts the view on a software
 * layer. The circular clip and round border are used only when the canvas is not hardware
 * accelerated. On an accelerated canvas the image is drawn unclipped with a rectangular border
 * around the whole view.
 */
package com.pelrofen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.pelrofen.BCRLite.R;

public class CircleImageView extends ImageView {

    Paint paint;
    int borderWidth = 2;

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    void init(AttributeSet attrs) {
        // draw in a software layer
        int osVersion = Build.VERSION.SDK_INT;
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Only a first guess; onDraw sets the flag again from each canvas it receives.
        useSoftwarePath = !isHardwareAccelerated();

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CircleImageView, 0, 0);
        int borderColor = a.getColor(R.styleable.CircleImageView_borderColor, 0xFF0000FF);
        borderWidth = a.getDimensionPixelOffset(1, 3);
        a.recycle();

        paint = new Paint();
        paint.setColor(borderColor);
        paint.setStrokeWidth(borderWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        path = new Path();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    Path path;
    boolean useSoftwarePath = false;

    @Override
    protected void onDraw(Canvas canvas) {

        int osVersion = Build.VERSION.SDK_INT;

        int w = getWidth();
        int h = getHeight();
        useSoftwarePath = !canvas.isHardwareAccelerated();

        // Half the stroke width is subtracted because the stroke is centred on the circle, which
        // keeps it inside the view; e.g. a 100x80 view with borderWidth 4 gives 80 / 2 - 2 = 38.
        int radius = Math.min(w, h) / 2 - borderWidth / 2;
        // save and restore limit the clip to the image drawn by super.onDraw, so the border drawn
        // after restore is not clipped.
        canvas.save();
        if (useSoftwarePath) {
            path.reset();
            path.addCircle(w / 2, h / 2, radius, Path.Direction.CW);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
        canvas.restore();
        //draw border
        if (useSoftwarePath) {
            canvas.drawCircle(w / 2, h / 2, radius, paint);
        } else {
            canvas.drawRect(0, 0, w, h, paint);
        }
    }
}
