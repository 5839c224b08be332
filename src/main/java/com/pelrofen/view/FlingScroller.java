/*
 * Animates a 2D scroll position as two independent AxisScroller instances, one per axis. The
 * caller drives it by calling computeScrollOffset each frame and then reading getCurrX and
 * getCurrY. startScroll sets mode 0, a fixed 250 ms move eased by a viscous-fluid curve when no
 * interpolator is set. fling and springBack set mode 1, where each axis steps through its own
 * physics states. An axis can go from a spline-shaped fling to a constant-deceleration overshoot
 * past its limit and then to a spring back, each stage starting when the previous one runs out of
 * time.
 */
package com.pelrofen.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import app.util.AppUtils;

public class FlingScroller {
    private final AxisScroller scrollerX;
    private final AxisScroller scrollerY;
    private int mode;
    /**
     * When a fling arrives while another is running, velocities moving the same way on both axes
     * are added together.
     */
    private final boolean flywheel; // 模拟飞轮效果
    private Interpolator interpolator = null;

    public FlingScroller(Context context) {
        flywheel = true;
        scrollerX = new AxisScroller(context);
        scrollerY = new AxisScroller(context);
    }

    /**
     * Returns false only once both axes are finished. Otherwise it advances them to the current
     * animation time and returns true, even on the call that ends the animation, so one more frame
     * is drawn at the final position.
     */
    public boolean computeScrollOffset() {
        if (isFinished()) {
            return false;
        }

        switch (mode) {
            case 0: {
                long time = AnimationUtils.currentAnimationTimeMillis() - scrollerX.startTime;
                int duration = scrollerX.duration;
                if (time < duration) {
                    // q is the elapsed fraction of the duration before easing; e.g. 125 ms into
                    // the 250 ms scroll gives 0.5.
                    float q = (float) time / duration;
                    if (interpolator == null) {
                        q = viscousFluid(q);
                    } else {
                        q = interpolator.getInterpolation(q);
                    }
                    scrollerX.interpolateTo(q);
                    scrollerY.interpolateTo(q);
                } else {
                    abortAnimation();
                }
                break;
            }
            case 1: {
                // An axis is finished only when update reports its time has run out and
                // continueWhenFinished finds no further stage; the && order runs
                // continueWhenFinished only in that case.
                if (!scrollerX.finished && !scrollerX.update() && !scrollerX.continueWhenFinished()) {
                    scrollerX.finish();
                }

                if (!scrollerY.finished && !scrollerY.update() && !scrollerY.continueWhenFinished()) {
                    scrollerY.finish();
                }
                break;
            }
        }

        return true;
    }

    public final int getCurrX() {
        return scrollerX.current;
    }

    public final int getCurrY() {
        return scrollerY.current;
    }

    public final int getFinalX() {
        return scrollerX.finalPosition;
    }

    public final boolean isFinished() {
        return scrollerX.finished && scrollerY.finished;
    }

    public boolean springBack(int startX, int startY, int minX, int maxX, int minY, int maxY) {
        // Make sure both methods are called before returning
        // (and thus can not shortcut the evaluation)
        mode = 1;
        final boolean spingbackX = scrollerX.springBack(startX, minX, maxX);
        final boolean spingbackY = scrollerY.springBack(startY, minY, maxY);
        return spingbackX || spingbackY;
    }

    /**
     * Call this when you want to 2D fling within a content.
     *
     * @param startX        Starting point of the fling on the X axis
     * @param startY        Starting point of the fling on the Y axis
     * @param velocityX     Initial velocity of the fling on the X axis measured
     *                      in pixels per second
     * @param velocityY     Initial velocity of the fling on the Y axis measured
     *                      in pixels per second
     * @param minX          Minimum X value. The scroller will not scroll past this
     *                      point until the content is flinged again
     * @param maxX          Maximum X value. The scroller will not scroll past this
     *                      point until the content is flinged again
     * @param minY          Minimum Y value. The scroller will not scroll past this
     *                      point until the content is flinged again
     * @param maxY          Maximum Y value. The scroller will not scroll past this
     *                      point until the content is flinged again
     * @param overflowX     Used to overflow at the X limits. If the scroller
     *                      reaches minX or maxX while performing a fling and
     *                      overflowX is greater than zero, it will start to
     *                      decelerate over the specified distance in pixels
     *                      and will then perform a spring back.
     * @param overflowY     Used to overflow at the Y limits. If the scroller
     *                      reaches minY or maxY while performing a fling and
     *                      overflowY is greater than zero, it will start to
     *                      decelerate over the specified distance in pixels
     *                      and will then perform a spring back.
     */
    public void fling(int startX, int startY, int velocityX, int velocityY,
                      int minX, int maxX, int minY, int maxY, int overflowX, int overflowY) {
        // Continue a scroll or fling in progress
        if (flywheel && !isFinished()) {
            float oldVelocityX = scrollerX.currVelocity;
            float oldVelocityY = scrollerY.currVelocity;
            // Velocities merge only when both signs match. E.g. a fling of (+1200, 0) during one
            // moving at (+800, 0) starts at (+2000, 0). A reversal on either axis keeps the new
            // velocity alone.
            if (Math.signum(velocityX) == Math.signum(oldVelocityX) &&
                    Math.signum(velocityY) == Math.signum(oldVelocityY)) {
                velocityX += oldVelocityX;
                velocityY += oldVelocityY;
            }
        }

        mode = 1;
        scrollerX.fling(startX, velocityX, minX, maxX, overflowX);
        scrollerY.fling(startY, velocityY, minY, maxY, overflowY);
    }

    public void startScroll(int startX, int startY, int dx, int dy) {
        mode = 0;
        // Both axes share the same fixed 250 ms duration whatever the distance.
        scrollerX.startScroll(startX, dx, 250);
        scrollerY.startScroll(startY, dy, 250);
    }

    public void abortAnimation() {
        scrollerX.finish();
        scrollerY.finish();
    }

    float viscousFluid(float x) {
        // scaled so that an input of 1 maps to 1
        float VISCOUS_FLUID_NORMALIZE = 1.0f / viscousFluidCurve(1.0f);
        return viscousFluidCurve(x) * VISCOUS_FLUID_NORMALIZE;
    }

    private static float viscousFluidCurve(float x) {
        float val = x;
        float VISCOUS_FLUID_SCALE = 8.0f;
        // After scaling by 8, inputs below 1 follow x - (1 - e^-x), whose slope is zero at 0, so
        // the motion eases in; larger inputs take the exponential branch below.
        val *= VISCOUS_FLUID_SCALE;
        if (val < 1.0f) {
            val -= (1.0f - (float) Math.exp(-val));
        } else {
            val = AppUtils.scaleOffsetFloat(1.0f, (float) Math.exp(1.0f - val), 0.63212055f, 0.36787945f);
        }
        return val;
    }

    /**
     * Scroll state along a single axis.
     */
    static class AxisScroller {
        private int start;
        /**
         * Target of the current stage; finish copies it into current.
         */
        private int finalPosition;
        private int current;
        private long startTime;
        private int duration;
        /**
         * Signed starting velocity of the current stage, used by the ballistic and spring-back
         * formulas in update.
         */
        private int velocity;
        /**
         * During a fling, the allowed overflow past a limit; during a spring back, the absolute
         * distance to travel.
         */
        private int distance;
        /**
         * One of the three mode constants below; it picks the formula in update and the next stage
         * in continueWhenFinished.
         */
        private int state = 0;
        /**
         * Velocity last computed by update. The flywheel merge in fling reads it, and so does
         * continueWhenFinished when a fling stops early at a limit.
         */
        private float currVelocity;
        private float deceleration;
        private float friction = ViewConfiguration.getScrollFriction();

        private int splineDuration;
        private int splineDistance;
        private float physicalCoeff;

        /**
         * Starts true, so a new scroller reports isFinished until a scroll or fling begins.
         */
        private boolean finished = true;

        private static final int SCROLL_MODE = 0;
        private static final int SPRINGBACK_MODE = 1;
        private static final int BALLISTIC_MODE = 2;

        private static float decelerationRate = (float)
                (Math.log(0.78) / Math.log(0.9));
        /**
         * Tables of 101 entries sampled at steps of 0.01. splinePosition maps the elapsed fraction
         * of a fling to the fraction of its distance, and splineTime maps a fraction of distance
         * back to a fraction of time.
         */
        private static final float[] splinePosition;
        private static final float[] splineTime;

        static {
            float x_min = 0.0f;
            float y_min = 0.0f;
            final int SPLINE_NB_ITEMS = 100;
            splinePosition = new float[SPLINE_NB_ITEMS + 1];
            splineTime = new float[SPLINE_NB_ITEMS + 1];
            for (int i = 0; i < SPLINE_NB_ITEMS; i++) {
                final float alpha = i / (float) SPLINE_NB_ITEMS;

                float x_max = 1.0f;
                float x_cur;
                float x_cur_p;
                float coef;
                // Bisection on [x_min, 1] until the first cubic is within 1e-5 of alpha; the
                // second cubic at that x gives the entry. x_min and y_min are not reset between
                // entries, and since alpha only grows, each search starts from the previous
                // solution.
                while (true) {
                    x_cur = (x_max - x_min) / 2.0f + x_min;
                    x_cur_p = 1.0f - x_cur;
                    coef = x_cur * 3.0f * x_cur_p;
                    float cur = (x_cur * 0.35000002f + x_cur_p * 0.175f) * coef + x_cur * x_cur * x_cur;
                    if (Math.abs(cur - alpha) < 1e-5) {
                        break;
                    }
                    if (cur > alpha) {
                        x_max = x_cur;
                    } else {
                        x_min = x_cur;
                    }
                }
                splinePosition[i] = (x_cur_p * 0.5f + x_cur) * coef + x_cur * x_cur * x_cur;

                float y_max = 1.0f;
                float y_cur;
                float y_cur_p;
                while (true) {
                    y_cur = (y_max - y_min) / 2.0f + y_min;
                    y_cur_p = 1.0f - y_cur;
                    coef = y_cur * 3.0f * y_cur_p;
                    float cur = (y_cur_p * 0.5f + y_cur) * coef + y_cur * y_cur * y_cur;
                    if (Math.abs(cur - alpha) < 1e-5) {
                        break;
                    }
                    if (cur > alpha) {
                        y_max = y_cur;
                    } else {
                        y_min = y_cur;
                    }
                }
                splineTime[i] = (y_cur * 0.35000002f + y_cur_p * 0.175f) * coef + y_cur * y_cur * y_cur;
            }

            // The last entries are set directly to 1, so a fully elapsed fling covers its full
            // distance.
            splinePosition[SPLINE_NB_ITEMS] = splineTime[SPLINE_NB_ITEMS] = 1.0f;
        }

        AxisScroller(Context context) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            float ppi = metrics.density * 160.0f;
            // A context-specific coefficient adjusted to physical values.
            physicalCoeff = ppi * 386.0878f * 0.84f;
        }

        /**
         * Both spline formulas take this log as input; fling calls them only with non-zero
         * velocity, since zero would take the log of 0.
         */
        private double getSplineFrictionDeceleration(int velocity) {
            return Math.log(Math.abs(velocity) * 0.35f / (friction * physicalCoeff));
        }

        /**
         * Scales duration by the splineTime fraction needed to cover the shortened distance. E.g.
         * a fling cut to 40% of its distance reads splineTime[40] and [41]. A ratio of 1 or more
         * leaves duration as it is.
         */
        private void adjustDuration(int start, int oldFinal, int newFinal) {
            final int oldDistance = oldFinal - start;
            int newDuration = duration;
            final int newDistance = newFinal - start;
            final float distanceRatio = Math.abs((float) newDistance / oldDistance);
            final int index = (int) (100.0f * distanceRatio);
            if (index < 100) {
                float f0 = index / 100.0f;
                final int index2 = index + 1;
                float p0 = splineTime[index];
                float p1 = splineTime[index2];
                final float distanceCoef =
                        AppUtils.scaleOffsetFloat(p1, p0, (distanceRatio - f0) / (index2 / 100.0f - f0), p0);
                newDuration *= distanceCoef;
            }

            duration = newDuration;
        }

        /**
         * Runs with start at the edge. The overshoot distance v²/(2|a|) is capped at the overflow
         * allowance by raising the deceleration. E.g. velocity 1000 with deceleration -2000 gives
         * 250; an allowance of 100 turns the deceleration into -5000, and the duration to stop
         * becomes 200 ms.
         */
        private void onEdgeReached() {
            float distance = (float) velocity * velocity / (2.0f * Math.abs(deceleration));
            float sign = Math.signum(velocity);
            if (distance > this.distance) {
                deceleration = -sign * velocity * velocity / (2.0f * this.distance);
                distance = this.distance;
            }
            this.distance = (int) distance;
            state = BALLISTIC_MODE;
            finalPosition = start + (int) (velocity > 0 ? distance : -distance);
            duration = -(int) (1000.0f * velocity / deceleration);
        }

        void interpolateTo(float interpolation) {
            // Linear between start and finalPosition using an already eased fraction, rounded to
            // whole pixels.
            current = start + Math.round(interpolation * (finalPosition - start));
        }

        void startScroll(int start, int distance, int duration) {
            finished = false;
            this.start = start;
            finalPosition = start + distance;
            startTime = AnimationUtils.currentAnimationTimeMillis();
            this.duration = duration;
            velocity = 0;
            deceleration = 0;
        }

        boolean springBack(int start, int min, int max) {
            // finished stays true unless start lies outside [min, max], so the return value tells
            // whether a spring back began.
            finished = true;
            this.start = this.finalPosition = start;
            velocity = 0;
            startTime = AnimationUtils.currentAnimationTimeMillis();
            duration = 0;
            if (start < min) {
                startSpringback(start, min);
            } else if (start > max) {
                startSpringback(start, max);
            }
            return !finished;
        }

        void fling(int start, int initVelocity, int min, int max, int overX) {
            distance = overX;
            finished = false;
            velocity = initVelocity;
            currVelocity = initVelocity;
            duration = splineDuration = 0;
            startTime = AnimationUtils.currentAnimationTimeMillis();
            // current is set at once, so the getters read the start position before the first
            // update.
            this.start = this.current = start;
            if (start > max || start < min) {
                if (start > min && start < max) {
                    Log.e("OverScroller", "startAfterEdge called from a valid position");
                    finished = true;
                    return;
                }
                // Starting beyond a limit, an axis that is moving further out or at rest bounces
                // from the edge. One moving back in either flings on, if it would pass the edge,
                // or springs back to it.
                final boolean positive = start > max;
                final int edge = positive ? max : min;
                final int overDistance = start - edge;
                boolean keepIncreasing = overDistance * initVelocity >= 0;
                if (keepIncreasing) {
                    startBounceAfterEdge(start, edge, initVelocity);
                } else {
                    final double totalDistance = getSplineFlingDistance(initVelocity);
                    if (totalDistance > Math.abs(overDistance)) {
                        // The limits are widened to include start, so the recursive call takes the
                        // in-range path while the far limit stays the same.
                        fling(start, initVelocity, positive ? min : start, positive ? start : max, overX);
                    } else {
                        startSpringback(start, edge);
                    }
                }
                return;
            }

            state = SCROLL_MODE;
            double totalDistance = 0.0;

            if (initVelocity != 0) {
                duration = splineDuration = getSplineFlingDuration(initVelocity);
                totalDistance = getSplineFlingDistance(initVelocity);
            }

            // Signed spline distance; a negative velocity puts finalPosition below start.
            splineDistance = (int) (totalDistance * Math.signum(velocity));
            finalPosition = start + splineDistance;
            // A fling that would pass a limit is cut to it, and adjustDuration shortens the time
            // to match. splineDuration keeps the full value, and continueWhenFinished compares the
            // two to detect the cut.
            if (finalPosition < min) {
                adjustDuration(this.start, finalPosition, min);
                finalPosition = min;
            }
            if (finalPosition > max) {
                adjustDuration(this.start, finalPosition, max);
                finalPosition = max;
            }
        }

        private static float getDeceleration(int velocity) {
            // Always opposes the sign given, in pixels per second squared; a value of 0 counts as
            // non-positive and gets +2000.
            return velocity > 0 ? -2000.0f : 2000.0f;
        }

        private int getSplineFlingDuration(int velocity) {
            final double l = getSplineFrictionDeceleration(velocity);
            final double decelMinusOne = decelerationRate - 1.0;
            return (int) (1000.0 * Math.exp(l / decelMinusOne));
        }

        private double getSplineFlingDistance(int velocity) {
            final double l = getSplineFrictionDeceleration(velocity);
            final double decelMinusOne = decelerationRate - 1.0;
            return physicalCoeff * friction * Math.exp(decelerationRate / decelMinusOne * l);
        }

        /**
         * The spring back covers |start - end| over sqrt(2·distance/2000) seconds; e.g. a 50-pixel
         * overshoot gives sqrt(0.05) ≈ 0.224 s, stored as 223 ms.
         */
        private void startSpringback(int start, int end) {
            finished = false;
            state = SPRINGBACK_MODE;
            this.start = start;
            finalPosition = end;
            int delta = start - end;
            deceleration = getDeceleration(delta);
            velocity = -delta;
            distance = Math.abs(delta);
            duration = (int) (1000.0 * Math.sqrt(-2.0 * delta / deceleration));
        }

        /**
         * Treats the outward motion as if launched from the edge. Time to the apex and the
         * distance already past the edge give the full launch time, startTime moves back by the
         * difference, and onEdgeReached continues from the edge with that launch velocity.
         */
        private void startBounceAfterEdge(int start, int end, int velocity) {
            deceleration = getDeceleration(velocity == 0 ? start - end : velocity);
            final float durationToApex = -velocity / deceleration;
            final double totalDistance =
                    velocity * velocity / 2.0f / Math.abs(deceleration) + Math.abs(end - start);
            final float bounceDuration = (float) Math.sqrt(2.0 * totalDistance / Math.abs(deceleration));
            startTime -= (long) (int) ((bounceDuration - durationToApex) * 1000.0f);
            this.start = end;
            this.velocity = (int) (-deceleration * bounceDuration);
            onEdgeReached();
        }

        void finish() {
            current = finalPosition;
            finished = true;
        }

        /**
         * Returns false once elapsed time exceeds duration, leaving current unchanged and the
         * stage change to continueWhenFinished; otherwise it sets current from the current state's
         * formula.
         */
        boolean update() {
            final long time = AnimationUtils.currentAnimationTimeMillis() - startTime;
            if (time > duration) {
                return false;
            }

            double distance = 0.0;
            switch (state) {
                case SCROLL_MODE: {
                    // t is a fraction of the full spline time, so a fling cut at a limit ends
                    // before t reaches 1. E.g. t 0.374 reads entries 37 and 38, whose slope
                    // becomes the velocity coefficient.
                    float t = time / (float) splineDuration;
                    final int index = (int) (100.0f * t);
                    float distanceCoef = 1.0f;
                    float velocityCoef = 0.0f;
                    if (index < 100) {
                        float t_inf = index / 100.0f;
                        float t_sup = (index + 1) / 100.0f;
                        float d_inf = splinePosition[index];
                        float d_sup = splinePosition[index + 1];
                        velocityCoef = (d_sup - d_inf) / (t_sup - t_inf);
                        distanceCoef = AppUtils.scaleOffsetFloat(t, t_inf, velocityCoef, d_inf);
                    }

                    distance = distanceCoef * splineDistance;
                    currVelocity = velocityCoef * splineDistance / splineDuration * 1000.0f;
                    break;
                }
                case BALLISTIC_MODE: {
                    // Constant deceleration with time in seconds: distance = v·t + a·t²/2,
                    // measured from this stage's start.
                    final float t = time / 1000.0f;
                    currVelocity = deceleration * t + velocity;
                    distance = velocity * t + deceleration * t * t / 2.0f;
                    break;
                }
                case SPRINGBACK_MODE: {
                    // The smoothstep 3t² - 2t³ goes from 0 to 1 with zero slope at both ends; e.g.
                    // halfway gives 0.5 of the distance.
                    final float t = (float) time / duration;
                    final float t2 = t * t;
                    final float sign = Math.signum(velocity);
                    distance = sign * this.distance * (3.0f * t2 - 2.0f * t * t2);
                    currVelocity = sign * this.distance * 6.0f * (-t + t2);
                    break;
                }
            }
            current = start + (int) Math.round(distance);
            return true;
        }

        /**
         * Starts the next stage once a stage's time is up. A fling cut short at a limit goes
         * ballistic past it at its current velocity. A ballistic overshoot springs back to the
         * edge it left. A completed spline fling or a spring back ends the axis. startTime
         * advances by the old duration, so the new stage begins when the old one ended.
         */
        boolean continueWhenFinished() {
            switch (state) {
                case SCROLL_MODE:
                    if (duration >= splineDuration) {
                        return false;
                    }
                    start = finalPosition;
                    velocity = (int) currVelocity;
                    deceleration = getDeceleration(velocity);
                    startTime += duration;
                    onEdgeReached();
                    break;
                case SPRINGBACK_MODE:
                    return false;
                case BALLISTIC_MODE:
                    startTime += duration;
                    startSpringback(finalPosition, start);
                    break;
            }
            // Running update at once makes current reflect the new stage on this same frame.
            update();
            return true;
        }
    }
}
