/*
 * Image-load callback that sets the bitmap only when one was loaded. On null it leaves the view's
 * current image as it is.
 */
package com.pelrofen.camcard.main.fragments;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.main.ImageLoader2.ImageLoadListener;

class ImageBitmapSetter implements ImageLoadListener {

    ImageBitmapSetter(IndexAdapter indexAdapter) {}

    @Override
    public void onImageLoaded(Bitmap bmp, ImageView imageView) {
        if (bmp != null) {
            imageView.setImageBitmap(bmp);
        }
    }
}
