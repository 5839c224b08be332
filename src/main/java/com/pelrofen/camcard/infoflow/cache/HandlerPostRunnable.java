/*
 * Delivers a finished job's result on the loader Handler's thread: the callback gets the bitmap,
 * view and file path only if the view's id-keyed tag still equals the loaded tag.
 */
package com.pelrofen.camcard.infoflow.cache;

import android.graphics.Bitmap;
import android.widget.ImageView;

class HandlerPostRunnable implements Runnable {
    final ImageLoader2.ImageJob job;
    final String url;
    final Bitmap bitmap;

    HandlerPostRunnable(ImageLoader2 loader, ImageLoader2.ImageJob job, String url, Bitmap bitmap) {
        this.job = job;
        this.url = url;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        ImageView tagView = job.view;
        Object resultUrl = tagView.getTag(tagView.getId());
        if (resultUrl.equals(url)) {
            job.callback.onLoaded(bitmap, job.view, job.localPath);
        }
    }
}
