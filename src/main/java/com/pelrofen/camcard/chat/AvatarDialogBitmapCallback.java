/*
 * Avatar-loader callback that puts a loaded bitmap into the target view, which must be a
 * RoundRectImageView; a null bitmap leaves the view's current image.
 */
package com.pelrofen.camcard.chat;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.chat.image.AvatarLoader;
import com.pelrofen.view.RoundRectImageView;

class AvatarDialogBitmapCallback implements AvatarLoader.AvatarLoadCallback {


    /**
     * The fragment argument is not kept.
     */
    AvatarDialogBitmapCallback(AvatarDialogFragment avatarDialogFragment) {
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, ImageView imageView, String url) {
        if (bitmap != null) {
            ((RoundRectImageView) imageView).setImageBitmap(bitmap);
        }
    }
}
