/*
 * Shows a loaded share image in its target view. A null bitmap leaves the view showing whatever it
 * had before.
 */
package com.pelrofen.camcard.chat.group;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.infoflow.cache.ImageLoader2;

class ShareImageLoadCallback implements ImageLoader2.AvatarLoadCallback {

    ShareImageLoadCallback(GLinkShareActivity activity) {
    }

    @Override
    public void onLoaded(Bitmap bitmap, ImageView imageView, String url) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
