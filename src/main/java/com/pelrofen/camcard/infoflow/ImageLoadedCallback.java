/*
 * Image-loader callback that puts the loaded bitmap into a CustomImageView, or a fixed placeholder
 * bitmap when loading yields null.
 */
package com.pelrofen.camcard.infoflow;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.view.CustomImageView;

import util.image.cache.ImageLoader;

class ImageLoadedCallback implements ImageLoader.ImageLoadCallback {
    final Bitmap placeholder;

    ImageLoadedCallback(ShowMediaInfoActivity.PreviewImageAdapter previewImageAdapter, Bitmap bitmap) {
        placeholder = bitmap;
    }

    @Override
    public void onBitmapLoaded(Bitmap bmp, ImageView iv) {
        // The view passed in must be a CustomImageView; any other type throws ClassCastException.
        if (bmp == null) {
            ((CustomImageView) iv).setBitmap(placeholder);
        } else {
            ((CustomImageView) iv).setBitmap(bmp);
        }
    }
}
