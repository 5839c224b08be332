package com.pelrofen.view;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the bitmaps that image views let go of, and recycles them all at once when the screen is
 * done with them.
 */
public class BitmapRecycler {

    private final List<Bitmap> bitmaps = new ArrayList<Bitmap>();

    public synchronized void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmaps.contains(bitmap)) {
            bitmaps.add(bitmap);
        }
    }

    public synchronized void recycleAll() {
        for (Bitmap b : bitmaps) {
            if (!b.isRecycled()) {
                b.recycle();
            }
        }
        bitmaps.clear();
    }
}
