package com.pelrofen.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A GIF as an endless frame animation: the first frame shows at once, the others are added by a
 * worker thread (GifFrameLoader) as they are decoded.
 */
public class GifAnimationDrawable extends AnimationDrawable {
    GifDecoder decoder;
    Bitmap currentBitmap;
    /** Set once every frame has been added. */
    volatile boolean renewGif;

    public GifAnimationDrawable(File file) throws IOException {
        this(new BufferedInputStream(new FileInputStream(file), 32768));
    }

    public GifAnimationDrawable(InputStream in) throws IOException {
        decoder = new GifDecoder();
        if (!decoder.read(in)) {
            in.close();
            throw new IOException("not a readable GIF");
        }
        currentBitmap = decoder.getFrame(0);
        addFrame(new BitmapDrawable(currentBitmap), decoder.getDelay(0));
        setBounds(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight());
        setOneShot(false);
        setVisible(true, true);
        new Thread(new GifFrameLoader(this)).start();
    }

    @Override
    public int getIntrinsicWidth() {
        return currentBitmap == null ? -1 : currentBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return currentBitmap == null ? -1 : currentBitmap.getHeight();
    }
}
