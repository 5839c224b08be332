/*
 * Receives the result of an ImageLoader2 load and shows it in the target view.
 */
package com.pelrofen.camcard.multiCards.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.main.ImageLoader2;

class HeaderImageCallback implements ImageLoader2.ImageLoadListener {

    @Override
    public void onImageLoaded(Bitmap bitmap, ImageView v) {
        // A null bitmap means nothing was loaded, so the default user drawable is shown instead.
        if (bitmap != null) {
            v.setImageBitmap(bitmap);
        } else {
            v.setImageResource(R.drawable.user);
        }
    }
}
