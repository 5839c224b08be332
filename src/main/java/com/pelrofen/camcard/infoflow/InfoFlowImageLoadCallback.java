/*
 * Sets a loaded bitmap on an info flow item image, or the unknown-link picture when loading
 * failed. Images of type 5 get their own scale types.
 */
package com.pelrofen.camcard.infoflow;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.image.LocalImageLoader;

class InfoFlowImageLoadCallback implements LocalImageLoader.LocalImageCallback {
    final int imageType;

    InfoFlowImageLoadCallback(InfoFlowListFragment.InfoFlowAdapter infoFlowAdapter, int imageType) {
        this.imageType = imageType;
    }

    @Override
    public void onLoaded(Bitmap bitmap, View view) {
        if (bitmap == null) {
            ImageView imageView = (ImageView) view;
            imageView.setImageResource(R.drawable.unknown_link);
            // For type 5 the placeholder is cleared right after being set, leaving the view empty
            // with FIT_CENTER.
            if (this.imageType == 5) {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setImageDrawable(null);
                return;
            }
            return;
        }
        ImageView imageView2 = (ImageView) view;
        imageView2.setImageBitmap(bitmap);
        // A loaded type 5 image is cropped to fill the view; other types keep their current scale
        // type.
        if (this.imageType == 5) {
            imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }
}
