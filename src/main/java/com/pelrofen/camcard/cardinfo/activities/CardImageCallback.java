/*
 * Image-load listener that puts a loaded bitmap onto its own CustomImageView and ignores the
 * ImageView argument. The activity passed in is not kept.
 */
package com.pelrofen.camcard.cardinfo.activities;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.main.ImageLoader2.ImageLoadListener;
import com.pelrofen.view.CustomImageView;

class CardImageCallback implements ImageLoadListener {
    final CustomImageView imageView;
    
    CardImageCallback(CardSlideShowActivity activity, CustomImageView iv) {
        imageView = iv;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, ImageView view) {
        // On a null bitmap nothing changes, so the view keeps its previous image.
        if (bitmap != null) {
            imageView.setBitmap(bitmap);
        }
        
    }

}
