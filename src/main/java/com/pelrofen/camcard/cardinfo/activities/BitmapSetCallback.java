/*
 * Image-load listener that puts a loaded bitmap onto the image view held by an OriginalImageTask
 * and ignores the ImageView argument.
 */
package com.pelrofen.camcard.cardinfo.activities;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.main.ImageLoader2.ImageLoadListener;

class BitmapSetCallback implements ImageLoadListener {
    final CardSlideShowActivity.OriginalImageTask task;
    
    BitmapSetCallback(CardSlideShowActivity.OriginalImageTask bitmapTask) {
        task = bitmapTask;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, ImageView imageView) {
        // A null bitmap leaves the view's current image as it was.
        if (bitmap != null) {
            task.imageView.setBitmap(bitmap);
        }
    }

}
