/*
 * Shows the loaded avatar bitmap in its view; when loading produced no bitmap, shows the default
 * user icon instead.
 */
package com.pelrofen.camcard.mycard.fragment;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.R;

import com.pelrofen.camcard.main.ImageLoader2;

final class AvatarLoadCallback implements ImageLoader2.ImageLoadListener {
    @Override
    public final void onImageLoaded(Bitmap bitmap, ImageView imageView) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        imageView.setImageResource(R.drawable.cci_icon_user_default);
    }
}
