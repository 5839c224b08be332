/*
 * Image load callback that resizes the target view to the bitmap's aspect ratio before showing it
 * center-cropped, and shows a download-failed drawable when the bitmap is null.
 */
package com.pelrofen.camcard.infoflow.view;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.image.LocalImageLoader;

class InfoFlowImageLoadCallback implements LocalImageLoader.LocalImageCallback {
    final InfoFlowListImageView owner;

    InfoFlowImageLoadCallback(InfoFlowListImageView infoflowlistimageview) {
        owner = infoflowlistimageview;
    }

    public void onLoaded(Bitmap image, View view) {
        if (image == null) {
            ((ImageView) view).setImageResource(R.drawable.note_image_download_failed);
        } else {
            int width = image.getWidth();
            int height = image.getHeight();
            // The view's params must be LinearLayout.LayoutParams; applyLayoutParams edits them in
            // place, and setLayoutParams then applies the change.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            // Float division keeps the ratio: 800 by 600 gives about 1.33, where integer division
            // would give 1.
            InfoFlowListImageView.applyLayoutParams(owner.getContext(), layoutParams, (float) width / (float) height);
            view.setLayoutParams(layoutParams);
            ImageView imageView = (ImageView) view;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(image);
        }
    }
}
