/*
 * Image-load listener that shows a loaded bitmap in its target view and leaves the view's current
 * image untouched when the bitmap is null.
 */
package com.pelrofen.camcard.mycard;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.main.ImageLoader2;

class QrBitmapCallback implements ImageLoader2.ImageLoadListener {

    QrBitmapCallback(MyCardQrCodeActivity activity) {

    }

    @Override
    public void onImageLoaded(Bitmap bitmap, ImageView imageView) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
