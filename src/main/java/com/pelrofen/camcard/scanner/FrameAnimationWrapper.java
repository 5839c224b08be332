/*
 * Drawable that runs a wrapped frame animation alongside itself and schedules a follow-up task
 * once every frame has played. start and stop act on both drawables. The task runs on a Handler
 * tied to the Looper of the thread that built the wrapper.
 */
package com.pelrofen.camcard.scanner;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;

public abstract class FrameAnimationWrapper extends AnimationDrawable {
    AnimationDrawable frames;
    Handler handler = new Handler();
    Runnable frameRunnable;

    public FrameAnimationWrapper(AnimationDrawable frames) {
        this.frames = frames;
    }

    @Override
    public void start() {
        super.start();
        frames.start();
        frameRunnable = new FrameAnimTask(this);
        // The delay is one full pass of the wrapped frames.
        handler.postDelayed(frameRunnable, getTotalDuration());
    }

    @Override
    public void stop() {
        super.stop();
        frames.stop();
        // Cancels the pending follow-up so it cannot run after a stop.
        handler.removeCallbacks(frameRunnable);
    }

    /**
     * Sums every frame's duration in milliseconds, so three 40 ms frames give 120; no frames give
     * 0.
     */
    public long getTotalDuration() {
        int total = 0;

        for (int i = 0; i < frames.getNumberOfFrames(); i++) {
            total += frames.getDuration(i);
        }

        return total;
    }

}
