/*
 * Image-load callback that sets a loaded bitmap on the target view. When the bitmap is null, the
 * view's current image is left unchanged, and the adapter argument is not kept.
 */
package com.pelrofen.camcard.infoflow;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.infoflow.cache.ImageLoader2;

class InfoFlowPlainImageCallback implements ImageLoader2.AvatarLoadCallback {

    InfoFlowPlainImageCallback(InfoFlowListFragment.InfoFlowAdapter adapter) {
    }

    @Override
    public void onLoaded(Bitmap bitmap, ImageView imageView, String key) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }

    }
}
