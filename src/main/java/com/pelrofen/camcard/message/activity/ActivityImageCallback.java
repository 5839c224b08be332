/*
 * Loader callback that shows a delivered bitmap in its target view.
 */
package com.pelrofen.camcard.message.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.infoflow.cache.ImageLoader2;

    class ActivityImageCallback implements ImageLoader2.AvatarLoadCallback {


        ActivityImageCallback(AssistantActivty.AssistantAdapter messageAdapter) {

        }

        @Override
        public void onLoaded(Bitmap bitmap, ImageView imageView, String str) {
            // A null bitmap means nothing was loaded, so the view keeps whatever image it already
            // shows.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
