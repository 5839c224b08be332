/*
 * Puts a loaded avatar bitmap into its ImageView, or the no-picture placeholder when loading gave
 * no bitmap. The activity passed to the constructor is not kept.
 */
package com.pelrofen.camcard.infoflow;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.BCRLite.R;

import app.cloud.ImageLoader2;

class CreatedInfoFlowAvatarCallback implements ImageLoader2.BitmapCallback {
    CreatedInfoFlowAvatarCallback(CreatedInfoFlowActivity activity) {
    }

    @Override // app.cloud.ImageLoader2.BitmapCallback
    public void onBitmapLoaded(Bitmap bitmap, ImageView imageView) {
        // A null bitmap sets the placeholder and returns early, so setImageBitmap never receives
        // null.
        if (bitmap == null) {
            imageView.setImageResource(R.drawable.hints_no_pic);
            return;
        }
        imageView.setImageBitmap(bitmap);
    }
}
