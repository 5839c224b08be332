/*
 * Image-load callback that shows the loaded card bitmap in its view, or the default card drawable
 * when no bitmap came back.
 */
package com.pelrofen.camcard.settings;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.main.ImageLoader2;

class CardImageCallback implements ImageLoader2.ImageLoadListener {
    
    /**
     * The binder argument is not kept.
     */
    CardImageCallback(MergeContactItemBinder param) {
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
