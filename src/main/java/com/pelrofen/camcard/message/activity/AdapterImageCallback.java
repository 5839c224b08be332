/*
 * Loader callback for adapter rows that sets a delivered bitmap on the given view.
 */
package com.pelrofen.camcard.message.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.infoflow.cache.ImageLoader2;

    class AdapterImageCallback implements ImageLoader2.AvatarLoadCallback {


        AdapterImageCallback(AssistantAdapter assistantAdapter) {

        }

        @Override
        public void onLoaded(Bitmap bitmap, ImageView imageView, String str) {
            // On a null bitmap the view is left unchanged and keeps its earlier image.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
