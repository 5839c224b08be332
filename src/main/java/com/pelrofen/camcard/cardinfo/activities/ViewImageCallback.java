package com.pelrofen.camcard.cardinfo.activities;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.main.ImageLoader2.ImageLoadListener;
import com.pelrofen.view.CustomImageView;

/**
 * Shows the bitmap through the activity of the owning SlidePagerAdapter. Null results are ignored,
 * and unlike FileCleanupCallback no file is deleted.
 */
class ViewImageCallback implements ImageLoadListener {
    final CardSlideShowActivity.SlidePagerAdapter parent;
    final CustomImageView imageView;
    final boolean fullSize;
    
    ViewImageCallback(CardSlideShowActivity.SlidePagerAdapter b, final CustomImageView photoView, final boolean large) {
        parent = b;
        imageView = photoView;
        fullSize = large;
    }
    
    @Override
    public void onImageLoaded(Bitmap bitmap, ImageView view) {
        if (bitmap != null) {
          parent.activity.showBitmapWithAnimation(imageView, bitmap, fullSize);
        }
    }

}
