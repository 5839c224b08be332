/*
 * Puts a locally loaded bitmap into an ImageMessageView, or resets that view when the load gave no
 * bitmap; the constructor does not keep the adapter.
 */
package com.pelrofen.camcard.chat;

import android.graphics.Bitmap;
import android.view.View;

import com.pelrofen.camcard.chat.image.LocalImageLoader;
import com.pelrofen.camcard.chat.views.ImageMessageView;

class ImageViewLoadCallback implements LocalImageLoader.LocalImageCallback {

    ImageViewLoadCallback(ChatListAdapter host) {
    }

    @Override
    public void onLoaded(Bitmap bmp, View view) {
        if (bmp != null) {
            ((ImageMessageView) view).setImageBitmap(bmp);
        } else {
            ((ImageMessageView) view).resetImage();
        }
    }
}
