/*
 * Shows the loaded bitmap in the view, or the download-failed drawable when the load produced
 * null. The view must be an ImageView, or the cast throws.
 */
package com.pelrofen.camcard.chat;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.image.LocalImageLoader;

class ImageFailedCallback implements LocalImageLoader.LocalImageCallback {

    ImageFailedCallback(SystemNotificationActivity.NotificationAdapter owner) {
    }

    @Override
    public void onLoaded(Bitmap bitmap, View view) {
        if (bitmap == null) {
            ((ImageView) view).setImageResource(R.drawable.note_image_download_failed);
        } else {
            ((ImageView) view).setImageBitmap(bitmap);
        }
    }
}
