/*
 * Image-load callback for the fail-card screen: shows the loaded bitmap in the given view, or a
 * fixed placeholder drawable when loading yields null.
 */
package com.pelrofen.camcard.main.activitys;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.main.ImageLoader2;

class AvatarImageLoadListener implements ImageLoader2.ImageLoadListener {
    AvatarImageLoadListener(RecogFailCardActivity recogFailCardActivity) {
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, ImageView imageView) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // A null bitmap still leaves the view showing something.
            imageView.setImageResource(R.drawable.ic_me_avatar_bg);
        }
    }
}
