/*
 * Puts a loaded bitmap into a CustomImageView, or the fallback bitmap given at construction when
 * the load returned null. The target view must be a CustomImageView, since it is cast without a
 * check.
 */
package com.pelrofen.camcard.chooseimage;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.cloud.ImageLoader2;

import com.pelrofen.view.CustomImageView;

class BitmapLoadCallback implements ImageLoader2.BitmapCallback {
    final Bitmap fallback;

    BitmapLoadCallback(ImagePreviewActivity.PreviewPagerAdapter adapter, Bitmap fallback) {
        this.fallback = fallback;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, ImageView imageView) {
        if (bitmap == null) {
            ((CustomImageView) imageView).setBitmap(this.fallback);
        } else {
            ((CustomImageView) imageView).setBitmap(bitmap);
        }
    }
}
