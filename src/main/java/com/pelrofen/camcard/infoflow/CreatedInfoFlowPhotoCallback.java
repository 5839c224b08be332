/*
 * Image loader callback for the post's photo views. It shows the loaded bitmap, or the no-picture
 * placeholder when loading yields null, and does not store the activity argument.
 */
package com.pelrofen.camcard.infoflow;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.BCRLite.R;

import app.cloud.ImageLoader2;

class CreatedInfoFlowPhotoCallback implements ImageLoader2.BitmapCallback {
    CreatedInfoFlowPhotoCallback(CreatedInfoFlowActivity activity) {
    }

    @Override // app.cloud.ImageLoader2.BitmapCallback
    public void onBitmapLoaded(Bitmap bitmap, ImageView imageView) {
        if (bitmap == null) {
            imageView.setImageResource(R.drawable.hints_no_pic);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }
}
