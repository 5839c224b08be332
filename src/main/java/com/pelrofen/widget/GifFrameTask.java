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
            gifDecoder.stream.close();
        } catch (Exception ignored) {
        }
        int i = owner.decoder.frameCount;
        for (int i2 = 1; i2 < i; i2++) {
            GifAnimationDrawable gifAnimationDrawable = owner;
            gifAnimationDrawable.frame = gifAnimationDrawable.decoder.frame(i2);
            int delay = owner.decoder.getDelay(i2);
            Log.v("GifAnimationDrawable", "===>Frame " + i2 + ": " + delay + "]");
            GifAnimationDrawable gifAnimationDrawable2 = owner;
            gifAnimationDrawable2.addFrame(new BitmapDrawable(gifAnimationDrawable2.frame), delay);
        }
        GifAnimationDrawable.setLoaded(owner, true);
        owner.decoder = null;
    }
}
