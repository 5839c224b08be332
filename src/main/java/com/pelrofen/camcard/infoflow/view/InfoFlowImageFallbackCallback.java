/*
 * Image load callback that shows the loaded bitmap in the target ImageView, or a download-failed
 * drawable when the bitmap is null, and leaves the view's size and scale type as they are.
 */
package com.pelrofen.camcard.infoflow.view;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.image.LocalImageLoader;

class InfoFlowImageFallbackCallback implements LocalImageLoader.LocalImageCallback {
    InfoFlowImageFallbackCallback(InfoFlowListImageView infoFlowListImageView) {
    }

    public void onLoaded(Bitmap image, View view) {
        if (image == null)
            ((ImageView) view).setImageResource(R.drawable.note_image_download_failed);
        else
            ((ImageView) view).setImageBitmap(image);
    }
}
