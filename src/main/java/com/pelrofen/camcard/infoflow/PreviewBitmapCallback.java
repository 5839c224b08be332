/*
 * Receives the loaded bitmap for a pager page and sets it on the page's CustomImageView. When
 * loading yields null, it uses the bitmap given at construction instead. The adapter argument is
 * not kept.
 */
package com.pelrofen.camcard.infoflow;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.cloud.ImageLoader2;

import com.pelrofen.view.CustomImageView;

class PreviewBitmapCallback implements ImageLoader2.BitmapCallback {
    final Bitmap fallbackBitmap;

    PreviewBitmapCallback(ShowMediaInfoActivity.ImagePagerAdapter adapter, Bitmap bitmap) {
        fallbackBitmap = bitmap;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, ImageView imageview) {
        if(bitmap == null) {
            ((CustomImageView) imageview).setBitmap(fallbackBitmap);
        } else {
            ((CustomImageView) imageview).setBitmap(bitmap);
        }
    }
}
