/*
 * Shows a loaded bitmap in its ImageView, or the system-notification drawable when the load yields
 * null, so a failed load still replaces the old image; the adapter argument is unused.
 */
package com.pelrofen.camcard.assistant;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.infoflow.cache.ImageLoader2;

class DefaultIconImageCallback implements ImageLoader2.AvatarLoadCallback {

    DefaultIconImageCallback(AssistantFragment.AssistantAdapter assistantAdapter) {

    }

    @Override
    public void onLoaded(Bitmap bitmap, ImageView imageView, String strInfo) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.ic_assistance_systemnotification);
        }
    }
}
