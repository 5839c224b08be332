/*
 * Image load callback that puts a loaded bitmap into its ImageView, or the default card drawable
 * when the load gave null.
 */
package com.pelrofen.camcard.main.fragments;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.main.ImageLoader2;

class DefaultCardImageSetter implements ImageLoader2.ImageLoadListener {

    /**
     * The adapter argument is not kept.
     */
    DefaultCardImageSetter(IndexAdapter indexAdapter) {
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, ImageView imageView) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.default_card);
        }
    }

}
