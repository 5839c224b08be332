/*
 * Draws a circular magnifier lens over part of a source bitmap near the user's finger.
 * updateSource sets the bitmap and zoom factor and loads the lens frame icon. updateTouch maps
 * each touch into bitmap coordinates, stores the lens position and shows the view. onDraw then
 * clips to a circle and draws the scaled bitmap with the icon on top. hide resets the position so
 * nothing is drawn.
 */
package com.pelrofen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.log.Logger;

/**
 * magnifier view for touch point
 *
 */
public class MagnifierView extends View {

    private static final String TAG = "MagnifierView";
    Bitmap sourceBitmap;
    float sourceRight;
    /**
     * -1 in either touch coordinate marks the lens as hidden; onDraw draws nothing while either is
     * negative.
     */
    float touchX = -1;
    float touchY = -1;
    /**
     * Focus point in scaled bitmap coordinates, which is the bitmap point that lands at the lens
     * centre.
     */
    float focusX;
    float focusY;
    private float scale = 2f;
    /**
     * Static, so the radius and offset last written by any instance are used by all of them.
     */
    private static float radius = 60;
    private static float offsetPx = 42;
    Matrix matrix = new Matrix();
    Path clipPath = new Path();
    Bitmap iconBitmap;
    int rotation = 0;

    private Context context;

    public MagnifierView(Context context){
        super(context);
        this.context = context;
        initLayer();
    }
    public MagnifierView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        initLayer();
    }
    public MagnifierView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        this.context = context;
        initLayer();
    }

    private void initLayer() {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void updateSource(Bitmap bitmap, RectF viewFrame) {
        sourceBitmap = bitmap;
        sourceRight = viewFrame.right;
        float sourceBottom = viewFrame.bottom;

        if(sourceBitmap != null) {
            if( sourceRight > 0 && sourceBitmap.getWidth() > 0) {
                // Zoom is 1.5 times the ratio of the frame's right edge to the bitmap width. For
                // example, a frame right of 720 and a bitmap width of 1440 give a scale of 0.75.
                float ratio = 1.5f * sourceRight / sourceBitmap.getWidth();
                scale = ratio;
                Logger.info(TAG,"mScale=" + scale);
            }
        }
        if(iconBitmap == null) {
            try{
                iconBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.icon_fangda);
            }catch(OutOfMemoryError e){
                Logger.info(TAG, e);
                // If decoding the icon runs out of memory, the source bitmap is used as the icon,
                // so the radius below comes from its height instead.
                iconBitmap = bitmap;
            }
        }
        // The lens radius is half the icon height, so the icon drawn in onDraw frames the clipped
        // circle exactly.
        float min  = iconBitmap.getHeight() * 1.0f / 2;
        radius = min;
        offsetPx = Util.dip2px(context, 42);

    }

    public void recycleIcon() {
        if(iconBitmap != null && !iconBitmap.isRecycled()) {
            iconBitmap.recycle();
            iconBitmap = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(iconBitmap != null && !iconBitmap.isRecycled()) {
            iconBitmap.recycle();
        }
        iconBitmap = null;
    }

    public void updateTouch(float x, float y, int rotation, Matrix matrix) {
        float[] pts = {x, y};
        Matrix original = new Matrix();
        // Inverting the display matrix maps the screen touch back to raw bitmap pixels; scaling
        // those gives the focus in the zoomed image.
        matrix.invert(original);
        original.mapPoints(pts);
        this.focusX = pts[0] * scale;
        this.focusY = pts[1] * scale;

        this.rotation = rotation;
        touchX = x;
        float radiusOffsetY = radius + offsetPx;
        // The lens sits above the finger by radius plus offset and is clamped at the top edge. For
        // example, y=300 with radius 60 and offset 42 gives 198, and y=50 gives 0.
        float aboveY = y - radiusOffsetY;
        touchY = aboveY > 0 ? aboveY : 0;
        invalidate();

        if(getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
    }

    public void hide() {
        touchX = -1;
        touchY = -1;
        invalidate();
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(touchX < 0 || touchY < 0) {
            return;
        }

        if(sourceBitmap != null && !sourceBitmap.isRecycled()) {


            // Scale the bitmap, then shift it so the focus lands on the lens centre. For example,
            // a focus of (400,600) and a centre of (100,198) shift by (-300,-402). Finally rotate
            // about the centre.
            matrix.reset();
            matrix.postScale(scale, scale);
            matrix.postTranslate(-focusX + touchX, -focusY + touchY);
            matrix.postRotate(rotation, touchX, touchY);

            clipPath.reset();
            clipPath.addCircle(touchX, touchY, radius, Path.Direction.CW);
            canvas.save();
            try {
                canvas.clipPath(clipPath, Region.Op.INTERSECT);
            } catch (UnsupportedOperationException e) {
                setLayerType(LAYER_TYPE_SOFTWARE, null);
                Logger.debug(TAG, "UnsupportedOperationException");
            }

            // Fills the clipped circle black first, so parts of the lens beyond the bitmap's edges
            // show black.
            canvas.drawColor(Color.BLACK);


            canvas.drawBitmap(sourceBitmap, matrix, null);
            canvas.restore();

            // Drawn after restore, so the icon is not clipped and covers the lens edge centred on
            // the touch point.
            canvas.drawBitmap(iconBitmap, touchX - radius, touchY - radius, null);


        }

    }


}
