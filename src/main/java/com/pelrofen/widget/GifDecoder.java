package com.pelrofen.widget;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a GIF's frames one after the other (on glide's gif decoder): read takes the whole
 * stream and gives the first frame, getFrame the later ones in order, getDelay each frame's time.
 */
class GifDecoder {
    private final StandardGifDecoder decoder = new StandardGifDecoder(new NewBitmaps());
    InputStream inputStream;
    int frameCount;

    /** Reads the GIF from the stream; false when it is no GIF that can be decoded. */
    boolean read(InputStream in) throws IOException {
        inputStream = in;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        if (decoder.read(bytes.toByteArray()) != StandardGifDecoder.STATUS_OK) {
            return false;
        }
        frameCount = decoder.getFrameCount();
        return frameCount > 0;
    }

    /** The frames after the first are decoded as getFrame asks for them; the stream is read whole by read. */
    void readContents() {
    }

    /** Frame n (from 0), decoded in order from the current frame on. */
    Bitmap getFrame(int n) {
        if (decoder.getCurrentFrameIndex() > n) {
            decoder.resetFrameIndex();
        }
        do {
            decoder.advance();
        } while (decoder.getCurrentFrameIndex() < n);
        return decoder.getNextFrame();
    }

    /** How long frame n shows, in milliseconds. */
    int getDelay(int n) {
        return decoder.getDelay(n);
    }

    /** Each frame gets a bitmap of its own, which the animation keeps. */
    static class NewBitmaps implements com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }
}
