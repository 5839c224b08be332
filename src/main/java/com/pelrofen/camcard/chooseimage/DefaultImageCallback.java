/*
 * Shows a loaded bitmap in the image view, or, when the load yields null, the same no-picture
 * placeholder the album list shows before loading.
 */
package com.pelrofen.camcard.chooseimage;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.cloud.ImageLoader2;

import com.pelrofen.BCRLite.R;

class DefaultImageCallback implements ImageLoader2.BitmapCallback {
    DefaultImageCallback(ChooseImageActivity.ImageAdapter adapter) {
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, ImageView imageView) {
        if (bitmap == null) {
            imageView.setImageResource(R.drawable.hints_no_pic);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }
}
