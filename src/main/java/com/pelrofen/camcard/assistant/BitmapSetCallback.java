/*
 * Avatar load callback that puts the loaded bitmap into the header image; when the bitmap is null
 * the view keeps what it already showed, and the fragment argument is not stored.
 */
package com.pelrofen.camcard.assistant;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.infoflow.cache.ImageLoader2;

class BitmapSetCallback implements ImageLoader2.AvatarLoadCallback {
    BitmapSetCallback(AssistantFragment fragment) {
    }

    @Override
    public void onLoaded(Bitmap defaultIcon, ImageView imageHeader, String iconUrl) {
        if (defaultIcon != null) {
            imageHeader.setImageBitmap(defaultIcon);
        }
    }
}
