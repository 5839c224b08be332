/*
 * Passes a card photo loaded by ImageLoader2 to the header's setCardImage, which clears the view
 * when the bitmap is null.
 */
package com.pelrofen.camcard.cardinfo.views;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.main.ImageLoader2;

class HeaderBitmapCallback implements ImageLoader2.ImageLoadListener {
    final CardViewHeaderViewNewStyle header;

    HeaderBitmapCallback(CardViewHeaderViewNewStyle cardViewHeaderViewNewStyle) {
        this.header = cardViewHeaderViewNewStyle;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, ImageView imageView) {
        header.setCardImage(bitmap);
    }
}
