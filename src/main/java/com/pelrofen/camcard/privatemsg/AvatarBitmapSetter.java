/*
 * Image-load listener that puts a loaded bitmap into its ImageView only when the bitmap is
 * non-null; the constructor argument is not kept.
 */
package com.pelrofen.camcard.privatemsg;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.main.ImageLoader2;

class AvatarBitmapSetter implements ImageLoader2.ImageLoadListener {


    AvatarBitmapSetter(SendPrivateMsgActivity hostActivity) {
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, ImageView imageView) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
