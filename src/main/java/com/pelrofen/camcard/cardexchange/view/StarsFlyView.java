/*
 * Draws an animation of ten vertical blue streaks, each a rounded rectangle with a gradient, that
 * either rise from below the bottom edge or fall from above the top edge while fading out.
 * onSizeChanged lays out one Star per tenth of the width and starts a Timer that runs FlyTask
 * every frameInterval milliseconds on the timer's thread. FlyTask gives each idle Star a new
 * Particle or advances its current one, then posts an invalidate. onDraw paints the particles on
 * the UI thread, and both sides lock on the view so they never touch the list or a particle at the
 * same moment. Detaching cancels the timer.
 */
package com.pelrofen.camcard.cardexchange.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.pelrofen.BCRLite.R;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class StarsFlyView extends View {

    /**
     * The four colors are read from resources in init and used as gradient stops, from the solid
     * color to the faintest one.
     */
    private int colorBlue = 0;
    private int colorBlueAlpha04 = 0;
    private int colorBlueAlpha02 = 0;
    private int colorBlueAlpha005 = 0;

    private Timer timer = null;
    TimerTask flyTask;
    /**
     * Milliseconds between timer ticks; each Particle also divides its duration by this value to
     * get its frame count.
     */
    private long frameInterval = 20;

    private int starRadius = 0;

    /**
     * Rebuilt on every size change and read by both onDraw and FlyTask, always under the view's
     * lock.
     */
    private ArrayList<Star> stars = null;

    private int viewHeight = 0;

    private Random random = null;

    public StarsFlyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public StarsFlyView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public StarsFlyView(Context context) {
        super(context);

        init();
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops the background ticks, so no further redraws are posted after the view
        // leaves the window.
        if(timer != null) {
            timer.cancel();
        }
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Same lock as FlyTask, so a particle's position and paint are not replaced halfway
        // through a draw.
        synchronized (this) {
            for(int i=0; i<stars.size(); i++) {
                Particle p = stars.get(i).particle;
                if(p != null) {
                    RectF rectF = new RectF(p.left, p.top, p.right, p.bottom);
                    canvas.drawRoundRect(rectF, starRadius, starRadius, p.paint);
                }
            }
        }
    }

    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewHeight = h;

        stars = new ArrayList<>();
        // For w = 1000, step is 100 and the centers fall at 50, 150, …, 950; any remainder of w /
        // 10 is left unused at the right edge.
        int step = w / 10;
        for(int i=0; i<10; i++) {
            int centerX = step * i + step / 2;
            Star star = new Star(centerX);
            stars.add(star);
        }

        // The old timer and task are cancelled first, so after a resize only one task drives the
        // new list of stars.
        if(timer != null) {
            timer.cancel();
        }
        if(flyTask != null) {
            flyTask.cancel();
        }
        timer = new Timer();
        flyTask = new FlyTask();
        timer.schedule(flyTask, 0, frameInterval);
    }

    class Star {
        public int centerX;
        /**
         * A star that is not alive gets a fresh particle on the next tick.
         */
        public boolean alive = false;
        public Particle particle = null;

        public Star(int centerX) {
            this.centerX = centerX;
        }
    }

    class Particle {
        public float left;
        public float top;
        public float right;
        public float bottom;
        public Paint paint;

        private int alpha = 255;
        private int alphaStep = 0;

        /**
         * 0 means the streak moves up from below the view; any other value means it moves down
         * from above it.
         */
        private int direction = 0;

        private int speed = 0;

        private int framesLeft = 0;

        public Particle(int centerX, int height, int direction,
                        long duration, int viewHeight) {

            left = centerX - starRadius;
            right = centerX + starRadius;

            LinearGradient shader = null;
            // An upward streak starts just under the bottom edge, with the solid color at its top
            // (its leading end) and the faintest color at its tail.
            if(direction == 0) {
                top = viewHeight;
                bottom = viewHeight + height;

                shader = new LinearGradient(left, top, right, bottom,
                        new int[] {colorBlue, colorBlueAlpha04, colorBlueAlpha02, colorBlueAlpha005},
                        null,
                        Shader.TileMode.CLAMP);
            } else {
                // A downward streak starts just above the top edge, with the gradient reversed so
                // the solid color again leads.
                top =  - height;
                bottom = 0;

                shader = new LinearGradient(left, top, right, bottom,
                        new int[] {colorBlueAlpha005, colorBlueAlpha02, colorBlueAlpha04, colorBlue},
                        null,
                        Shader.TileMode.CLAMP);
            }

            this.paint = new Paint();
            this.paint.setShader(shader);
            this.paint.setAlpha(alpha);

            // For a 1500 ms duration this gives 75 frames; FlyTask passes at least 1000 ms, so at
            // 20 ms per frame there are at least 50 frames and the divisions below never divide by
            // zero.
            this.framesLeft = (int)(duration/frameInterval);

            // With 75 frames, 255 / 75 truncates to 3, so the alpha falls to 255 − 225 = 30 rather
            // than to 0 on the last frame.
            this.alphaStep = alpha/framesLeft;

            // With viewHeight 1000, height 300 and 75 frames, the speed below is 700 / 75 = 9,
            // then doubled to 18 pixels per frame, because the division truncates before the
            // doubling.
            this.direction = direction;

            //每帧位移：在总帧数内走过 (viewHeight - height) 的两倍距离。
            this.speed = (viewHeight - height)/framesLeft*2;
        }

        /**
         * Advances the particle by one frame. A LinearGradient is fixed to absolute coordinates,
         * so a new shader is built at the moved rectangle each time, or the colors would stay
         * behind. The frame counter reaches 0 after as many calls as the constructor computed.
         */
        public void update() {
            LinearGradient shader = null;
            if(direction == 0) {
                top -= speed;
                bottom -= speed;

                shader = new LinearGradient(left, top, right, bottom,
                        new int[] {colorBlue, colorBlueAlpha04, colorBlueAlpha02, colorBlueAlpha005},
                        null,
                        Shader.TileMode.CLAMP);
            } else {
                top += speed;
                bottom += speed;

                shader = new LinearGradient(left, top, right, bottom,
                        new int[] {colorBlueAlpha005, colorBlueAlpha02, colorBlueAlpha04, colorBlue},
                        null,
                        Shader.TileMode.CLAMP);
            }

            this.paint = new Paint();
            this.paint.setShader(shader);

            // alphaStep times the number of frames never exceeds the starting 255, so the alpha
            // stays non-negative.
            alpha -= alphaStep;
            this.paint.setAlpha(alpha);

            framesLeft--;
        }
    }

    /**
     * Runs on the Timer thread, not the UI thread, so it changes shared state only inside the
     * view's lock.
     */
    class FlyTask extends TimerTask {
        public void run() {
            synchronized (StarsFlyView.this) {
                for(int i=0; i<stars.size(); i++) {
                    Star star = stars.get(i);
                    if(!star.alive) {
                        // Streak height is one to two fifths of the view. nextInt requires
                        // a positive bound, so the bound is kept at least 1.
                        star.particle = new Particle(star.centerX,
                                viewHeight/5 + random.nextInt(Math.max(1, viewHeight/5)),
                                random.nextInt(2),
                                1000 + (int)(Math.random()*1000),
                                viewHeight);
                        // A new particle is not advanced on the tick that creates it; movement
                        // starts on the next tick.
                        star.alive = true;
                    } else {
                        // When the frame count runs out, the star is only marked dead. Its
                        // finished particle is still drawn until the next tick replaces it.
                        if(star.particle.framesLeft==0) {
                            star.alive = false;
                        } else {
                            star.particle.update();
                        }
                    }
                }
            }
            // postInvalidate is needed because invalidate may only be called from the UI thread.
            // It is called after the lock is released.
            postInvalidate();
        }
    }

    /**
     * Called from every constructor, so the colors, radius and random source exist before any size
     * change starts the animation.
     */
    private void init() {
        Resources resource = getResources();

        colorBlue = resource.getColor(R.color.color_blue);
        colorBlueAlpha04 = resource.getColor(R.color.color_blue_alpha_04);
        colorBlueAlpha02 = resource.getColor(R.color.color_blue_alpha_02);
        colorBlueAlpha005 = resource.getColor(R.color.color_blue_alpha_005);

        starRadius = resource.getDimensionPixelSize(R.dimen.nearby_fly_star_radius);

        // Picks streak heights and directions; durations use Math.random separately.
        random = new Random(System.currentTimeMillis());
    }
}
