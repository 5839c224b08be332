/*
 * Animator listener that, when an animation ends, puts the bitmap it was given onto a
 * CustomImageView; start, cancel and repeat events do nothing. The activity passed to the
 * constructor is not kept.
 */
package com.pelrofen.camcard.cardinfo.activities;

import android.graphics.Bitmap;

import com.pelrofen.view.CustomImageView;

class BitmapFadeListener implements android.animation.Animator.AnimatorListener {
    final CustomImageView imageView;
    final Bitmap bitmap;
    
    BitmapFadeListener(CardSlideShowActivity activity, CustomImageView iv, Bitmap oldBitmap) {
        imageView = iv;
        bitmap = oldBitmap;
    }

    @Override
    public void onAnimationStart(android.animation.Animator animation) {
        
    }

    @Override
    public void onAnimationCancel(android.animation.Animator animation) {
        
    }

    @Override
    public void onAnimationRepeat(android.animation.Animator animation) {

    }

    @Override
    public void onAnimationEnd(android.animation.Animator animation) {
        // A cancelled Animator also reaches onAnimationEnd after onAnimationCancel, so the bitmap
        // is set whether the animation finished or was cancelled.
        imageView.setBitmap(bitmap);
    }

}
