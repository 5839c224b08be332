/*
 * An ImageView that, after its normal drawing, paints the top visibleHeight rows of bitmap centred
 * in the view, so a larger visibleHeight reveals more of the image from the top down.
 */
package com.pelrofen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AnimationImageView extends ImageView {

    public AnimationImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public AnimationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    Paint paint;
    Bitmap bitmap;
    /**
     * Number of bitmap rows drawn, counted from its top; 0 gives an empty source and destination
     * rectangle.
     */
    int visibleHeight = 0;

    void initPaint() {
        new Matrix();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.GREEN);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        // The offsets centre the full bitmap, e.g. a 200-wide view and a 100-wide bitmap give
        // offsetX 50. The destination height uses visibleHeight, so the revealed strip sits where
        // it would in the full image.
        int offsetX = (this.getWidth() - bitmap.getWidth()) / 2;
        int offsetY = (this.getHeight() - bitmap.getHeight()) / 2;
        Rect rect = new Rect(offsetX, offsetY, offsetX + bitmap.getWidth(), offsetY
                + visibleHeight);
        Rect src = new Rect(0, 0, bitmap.getWidth(), visibleHeight);
        canvas.drawBitmap(bitmap, src, rect, paint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
