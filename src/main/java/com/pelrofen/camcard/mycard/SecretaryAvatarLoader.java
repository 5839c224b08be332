/*
 * Sets a loaded avatar on a view that must be a RoundRectImageView, falling back to the noavatar
 * drawable when the bitmap is null. The activity and key are not used.
 */
package com.pelrofen.camcard.mycard;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.infoflow.cache.ImageLoader2;
import com.pelrofen.view.RoundRectImageView;

class SecretaryAvatarLoader implements ImageLoader2.AvatarLoadCallback {
    SecretaryAvatarLoader(SecretaryActivity secretaryActivity) {
    }

    @Override
    public void onLoaded(Bitmap bitmap, ImageView imageView, String key) {
        if (bitmap != null) {
            ((RoundRectImageView) imageView).setImageBitmap(bitmap);
        } else {
            ((RoundRectImageView) imageView).setImageResource(R.drawable.noavatar);
        }
    }
}
