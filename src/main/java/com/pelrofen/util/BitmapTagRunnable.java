/*
 * Hands a loaded bitmap to the task's callback only while the task's view still carries the task's
 * URL as its tag under the view's own id, so a view since reused for another URL is left alone.
 */
package com.pelrofen.util;

import android.graphics.Bitmap;
import android.view.View;

class BitmapTagRunnable implements Runnable {
    final ImageLoader2.ImageLoadTask target;
    final Bitmap bitmap;
    final int position;
    
    BitmapTagRunnable(ImageLoader2 loader, ImageLoader2.ImageLoadTask target, Bitmap bitmap, int position) {
        this.target = target;
        this.bitmap = bitmap;
        this.position = position;
    }

    @Override
    public void run() {
        View targetView =  target.view;
        Object tag = targetView.getTag(targetView.getId());
        if (tag.equals(target.url)) {
            target.callback.onScanResult(bitmap, target.view, position);
        }
    }
}
