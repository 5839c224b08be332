/*
 * Used when the loader has no Handler and is posted through the job's own view; on the view's
 * thread it repeats the tag check, calling the callback only if the view still awaits this path or
 * url.
 */
package com.pelrofen.camcard.infoflow.cache;

import android.graphics.Bitmap;
import android.widget.ImageView;

class ViewPostRunnable implements Runnable {
    final ImageLoader2.ImageJob job;
    final String url;
    final Bitmap bitmap;

    ViewPostRunnable(ImageLoader2 loader, ImageLoader2.ImageJob job, String url, Bitmap bitmap) {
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
