/*
 * Carries a bitmap from BitmapLoadCallback back to that callback's fragment and applies it through
 * showCardBitmap when the fragment's handler runs it.
 */
package com.pelrofen.camcard.cardinfo.fragments;

import android.graphics.Bitmap;

class BitmapApplyRunnable implements Runnable {
    final BitmapLoadCallback task;
    final Bitmap bitmap;

    BitmapApplyRunnable(BitmapLoadCallback task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        task.fragment.showCardBitmap(bitmap);
    }
}
