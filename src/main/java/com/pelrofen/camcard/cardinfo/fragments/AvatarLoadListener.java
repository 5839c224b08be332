/*
 * Bridges the image loader's completion callback to the card view fragment. It hands each loaded
 * bitmap to showCardBitmap and ignores the target ImageView.
 */
package com.pelrofen.camcard.cardinfo.fragments;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.main.ImageLoader2;

class AvatarLoadListener implements ImageLoader2.ImageLoadListener {
    final AbsCardViewFragmentNewStyle fragment;

    AvatarLoadListener(AbsCardViewFragmentNewStyle fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, ImageView imageView) {
        fragment.showCardBitmap(bitmap);
    }
}
