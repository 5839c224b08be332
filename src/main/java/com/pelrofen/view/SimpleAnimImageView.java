/*
 * Shows bitmaps wrapped in AnimFrame and can replace one with a flip: startAnimation stores the
 * next frame and starts AnimHandler, which lowers rotationAngle and invalidates, and onDraw
 * applies that angle as a Y-axis rotation through a Camera before the normal image drawing.
 */
package com.pelrofen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SimpleAnimImageView extends ImageView {
    Handler animHandler = new AnimHandler(this);
    AnimFrame currentFrame;
    boolean animating;
    int rotationAngle = 0;

    public SimpleAnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        animating = false;
    }

    public SimpleAnimImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        animating = false;
    }

    /**
     * Shows the bitmap at once, with no flip.
     */
    public final void showBitmap(Bitmap image) {
        showFrame(new AnimFrame(image));
    }

    /**
     * Unlike showFrame, a null frame is accepted and clears the image.
     */
    public final void setFrame(AnimFrame animframe) {
        Bitmap bitmap;
        if (animframe == null) {
            bitmap = null;
        } else {
            bitmap = animframe.getBitmap();
        }
        setImageBitmap(bitmap);
    }

    /**
     * Ignored while a flip runs. Counting from 0 in 10-degree steps every 50 ms, the frame swap
     * comes at the ninth tick (about 450 ms) and the flip ends at the eighteenth (about 900 ms).
     */
    public final void startAnimation(AnimFrame animframe) {
        if (!animating) {
            animating = true;
            rotationAngle = 0;
            currentFrame = animframe;
            animHandler.sendEmptyMessageDelayed(0, 50L);
        }
    }

    public final void showFrame(AnimFrame animframe) {
        setImageBitmap(animframe.getBitmap());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The camera is moved half the width, rotated about Y and moved back. An angle of -180,
        // where the flip ends, is drawn as 0 so the finished image is not shown turned.
        Camera camera = new Camera();
        int translate1 = getWidth() / 2;
        camera.translate(translate1, 0.0F, 0.0F);
        camera.rotateY(rotationAngle != -180 ? rotationAngle : 0);
        camera.translate(-translate1, 0.0F, 0.0F);
        camera.applyToCanvas(canvas);
        super.onDraw(canvas);
    }

    /** One picture of the animation. */
    public static class AnimFrame {
        private final Bitmap bitmap;

        public AnimFrame(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    /**
     * The flip: every 50 ms the view turns 10 degrees further about its Y axis; at a quarter turn
     * (edge on) the new frame replaces the old one, and at a half turn the animation ends.
     */
    static class AnimHandler extends Handler {
        final SimpleAnimImageView view;

        AnimHandler(SimpleAnimImageView view) {
            // Bound to the main looper, so frame steps and redraws run on the UI thread whichever
            // thread starts the flip.
            super(Looper.getMainLooper());
            this.view = view;
        }

        @Override
        public void handleMessage(Message msg) {
            view.rotationAngle -= 10;
            if (view.rotationAngle == -90 && view.currentFrame != null) {
                view.showFrame(view.currentFrame);
            }
            view.invalidate();
            if (view.rotationAngle > -180) {
                sendEmptyMessageDelayed(0, 50L);
            } else {
                view.animating = false;
            }
        }
    }
}
