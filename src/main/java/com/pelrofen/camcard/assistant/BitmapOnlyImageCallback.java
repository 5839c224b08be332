/*
 * Sets a loaded bitmap on its ImageView and leaves the view's current image when the load yields
 * null; the adapter argument is not kept.
 */
package com.pelrofen.camcard.assistant;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.infoflow.cache.ImageLoader2;

class BitmapOnlyImageCallback implements ImageLoader2.AvatarLoadCallback {

    BitmapOnlyImageCallback(AssistantFragment.AssistantAdapter assistantAdapter) {

    }

    @Override
    public void onLoaded(Bitmap bitmap, ImageView imageView, String strInfo) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
