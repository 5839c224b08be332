package com.pelrofen.camcard.mycard.fragment;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.cardinfo.data.CardImageData;
import com.pelrofen.camcard.main.ImageLoader2;

/**
 * The own card's front picture: shown once loaded and kept for the slide show (its picture file
 * and the row's value).
 */
class FrontCardLoadCallback implements ImageLoader2.ImageLoadListener {
    final ProfileDetailInfoFragment fragment;
    final String value;
    final String imageFilePath;

    FrontCardLoadCallback(ProfileDetailInfoFragment fragment, String value, String imageFilePath) {
        this.fragment = fragment;
        this.value = value;
        this.imageFilePath = imageFilePath;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, ImageView imageView) {
        if (bitmap == null) {
            return;
        }
        imageView.setImageBitmap(bitmap);
        fragment.cardImages[0] = new CardImageData(imageFilePath, value, 0, CardImageData.L_FRONT_IMAGE);
    }
}
