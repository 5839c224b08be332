/*
 * Hands one finished image load to its listener on whatever thread runs it, but only while the
 * view's tag, keyed by the view's id, still equals the task's url; otherwise the result is
 * dropped.
 */
package com.pelrofen.util;

import android.graphics.Bitmap;

class ImageCallbackTask implements Runnable {
    final Bitmap bitmap;
    final int errorCode;
    final ImageLoader2.ImageLoadTask holder;

    ImageCallbackTask(ImageLoader2 imageLoader2, ImageLoader2.ImageLoadTask imageLoadTask, Bitmap bitmap, int i) {
        this.holder = imageLoadTask;
        this.bitmap = bitmap;
        this.errorCode = i;
    }

    @Override
    public void run() {
        if (this.holder.view.getTag(this.holder.view.getId()).equals(this.holder.url)) {
            this.holder.callback.onScanResult(this.bitmap, this.holder.view, this.errorCode);
        }
    }
}
