/*
 * Image-load callback that shows the loaded bitmap, or the default card drawable when none was
 * produced. The adapter argument is not kept.
 */
package com.pelrofen.camcard.main.fragments;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.main.ImageLoader2.ImageLoadListener;

class DefaultImageBitmapSetter implements ImageLoadListener {

    DefaultImageBitmapSetter(IndexAdapter indexAdapter) {}

    @Override
    public void onImageLoaded(Bitmap bitmap, ImageView imageView) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.default_card);
        }
    }
}
