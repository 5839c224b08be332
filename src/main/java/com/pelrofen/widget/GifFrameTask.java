/*
 * Loads every frame after the first from the owner's decoder into the animation drawable, each
 * with its own delay. It then marks the drawable loaded and drops the decoder.
 */
package com.pelrofen.widget;

import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

class GifFrameTask implements Runnable {
    final GifAnimationDrawable owner;

    GifFrameTask(GifAnimationDrawable gifAnimationDrawable) {
        this.owner = gifAnimationDrawable;
    }

    @Override
    public void run() {
        GifDecoder gifDecoder = owner.decoder;
        gifDecoder.reset();
        try {
            // The stream is closed before any frame is read, so frame(i) and getDelay(i) work from
            // data the decoder already holds.
            gifDecoder.stream.close();
        } catch (Exception ignored) {
        }
        int frameCount = owner.decoder.frameCount;
        // Starts at 1, so frame 0 is not added here; with frameCount 5, frames 1 to 4 are added.
        for (int i = 1; i < frameCount; i++) {
            owner.frame = owner.decoder.frame(i);
            int delay = owner.decoder.getDelay(i);
            Log.v("GifAnimationDrawable", "===>Frame " + i + ": " + delay + "]");
            owner.addFrame(new BitmapDrawable(owner.frame), delay);
        }
        GifAnimationDrawable.setLoaded(owner, true);
        // Dropped after setLoaded, while owner.frame still refers to the last frame added.
        owner.decoder = null;
    }
}
