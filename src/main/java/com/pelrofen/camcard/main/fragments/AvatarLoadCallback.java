package com.pelrofen.camcard.main.fragments;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.main.ImageLoader2;

/**
 * Shows a card's loaded avatar in its row. Without one the row keeps what loadAvatars put there:
 * the default card image, or the name's letter in the chat list.
 */
class AvatarLoadCallback implements ImageLoader2.ImageLoadListener {
    AvatarLoadCallback(IndexAdapter adapter) {
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, ImageView imageView) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
