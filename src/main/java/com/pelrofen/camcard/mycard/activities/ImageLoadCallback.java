/*
 * Shows a loaded card image. On a failed load (null bitmap), it puts the default card picture in
 * place and logs the helper's path and rotation under the CardInfoShowActivity tag.
 */
package com.pelrofen.camcard.mycard.activities;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.main.ImageLoader2;

import app.util.AppUtils;

class ImageLoadCallback implements ImageLoader2.ImageLoadListener {
    final CardInfoShowActivity activity;

    ImageLoadCallback(CardInfoShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onImageLoaded(Bitmap bmp, ImageView imageView) {
        if (bmp != null) {
            imageView.setImageBitmap(bmp);
        } else {
            imageView.setImageResource(R.drawable.default_card);
            // The image type is always logged as a fixed 0.
            AppUtils.logBuilderInt(new StringBuilder().append("bmp is null path:").append(activity.helper.path)
                    .append(" imagetype:").append(0).append("rotation:"), activity.helper.rotation, "CardInfoShowActivity");
        }
    }
}
