/*
 * Image-load listener that sets whatever bitmap it receives on the ImageView, null included; its
 * constructor keeps nothing.
 */
package com.pelrofen.camcard.privatemsg;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.main.ImageLoader2;

class PhotoBitmapSetter implements ImageLoader2.ImageLoadListener {
    PhotoBitmapSetter(SendPrivateMsgActivity hostActivity) {
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, ImageView imageView) {
        imageView.setImageBitmap(bitmap);

    }
}
