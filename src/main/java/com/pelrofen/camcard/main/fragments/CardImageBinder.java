/*
 * Puts the bitmap delivered by ImageLoader2 into the target ImageView, and uses the default card
 * drawable when loading produced no bitmap, so every callback replaces whatever the view showed
 * before.
 */
package com.pelrofen.camcard.main.fragments;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.main.ImageLoader2;

class CardImageBinder implements ImageLoader2.ImageLoadListener {

    CardImageBinder(IndexAdapter adapter) {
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
