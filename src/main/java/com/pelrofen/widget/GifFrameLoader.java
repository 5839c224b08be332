/*
 * Decodes a GIF into an animation: reads all contents, closes the input, adds frames from index 1
 * onward with their delays to the owner, then sets renewGif and drops the decoder.
 */
package com.pelrofen.widget;

import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

 class GifFrameLoader implements Runnable {
    final GifAnimationDrawable owner;

    GifFrameLoader(GifAnimationDrawable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        GifDecoder decoder = owner.decoder;
        decoder.readContents();

        try {
            decoder.inputStream.close();
        } catch (Exception e) {
            // failures on close are ignored
        }

        final int n = decoder.frameCount;
        // Frame 0 is not added here; with frameCount 5 the loop adds frames 1 to 4.
        for (int i = 1; i < n; i++) {
            owner.currentBitmap = decoder.getFrame(i);
            int duration = decoder.getDelay(i);
            Log.v("GifAnimationDrawable", "===>Frame " + i + ": "
                    + duration + "]");
            owner.addFrame(new BitmapDrawable(owner.currentBitmap),
                    duration);
        }
        owner.renewGif = true;
        owner.decoder = null;
    }
}
