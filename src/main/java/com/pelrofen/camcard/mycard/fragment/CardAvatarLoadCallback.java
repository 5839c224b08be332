/*
 * Shows a loaded avatar bitmap in its ImageView, falling back to the default user icon when
 * loading yields null; the fragment given to the constructor is not kept.
 */
package com.pelrofen.camcard.mycard.fragment;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.main.ImageLoader2;

class CardAvatarLoadCallback implements ImageLoader2.ImageLoadListener {
    CardAvatarLoadCallback(MyCardItemFragment fragment){}

    @Override
    public void onImageLoaded(Bitmap bitmap, ImageView imageView) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.icon_user_default);
        }
    }
};
