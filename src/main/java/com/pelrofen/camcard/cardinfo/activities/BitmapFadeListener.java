package com.pelrofen.camcard.cardinfo.activities;

import android.graphics.Bitmap;

import com.pelrofen.view.CustomImageView;

/**
 * Sets the bitmap captured at construction once the animation ends. Start and cancel do nothing
 * themselves.
 */
class BitmapFadeListener implements base.anim.core.Animation.Listener {
    final CustomImageView imageView;
    final Bitmap bitmap;
    
    BitmapFadeListener(CardSlideShowActivity activity, CustomImageView iv, Bitmap oldBitmap) {
        imageView = iv;
        bitmap = oldBitmap;
    }

    @Override
    public void onAnimationStart(base.anim.core.Animation animation) {
        
    }

    @Override
    public void onAnimationCancel(base.anim.core.Animation animation) {
        
    }

    @Override
    public void onAnimationEnd(base.anim.core.Animation animation) {
        imageView.setBitmap(bitmap);
    }

}
