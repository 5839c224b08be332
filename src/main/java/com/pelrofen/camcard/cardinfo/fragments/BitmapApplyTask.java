/*
 * Carries a bitmap decoded by CardImageLoadTask and shows it in that task's fragment when the main
 * executor runs it.
 */
package com.pelrofen.camcard.cardinfo.fragments;

import android.graphics.Bitmap;

class BitmapApplyTask implements Runnable {
    final CardImageLoadTask task;
    final Bitmap bitmap;

    BitmapApplyTask(CardImageLoadTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        task.fragment.showCardBitmap(bitmap);
    }
}
