/*
 * Image-load callback for the profile avatar. On success it shows the bitmap and sets a blurred
 * copy as the header background; otherwise it falls back to the no-avatar image and the default
 * header background.
 */
package com.pelrofen.camcard.mycard.fragment;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.main.ImageLoader2;

class AvatarSetListener implements ImageLoader2.ImageLoadListener {
    final MeProfileFragment fragment;

    AvatarSetListener(MeProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, ImageView imageView) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            fragment.blurBackground.setImageBitmap(MeProfileFragment.blurBitmap(fragment, bitmap));
        } else {
            imageView.setImageResource(R.drawable.noavatar);
            // The old blurred image is cleared first, so the background resource is not hidden
            // behind it.
            this.fragment.blurBackground.setImageBitmap(null);
            this.fragment.blurBackground.setBackgroundResource(R.drawable.card_view_header_bg);
        }
    }
}
