package com.pelrofen.camcard.chooseimage;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.cloud.ImageLoader2;

import com.pelrofen.BCRLite.R;

/**
 * Shows an album's cover, or keeps the no-picture placeholder when it cannot be loaded.
 */
class ImageLoadCallback implements ImageLoader2.BitmapCallback {
    ImageLoadCallback(AlbumPopupWindow.AlbumAdapter adapter) {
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
