/*
 * Animation listener for a card thumbnail. At start it records the new bitmap as the activity's
 * current card. At end it hides the first card view and shows that same bitmap in the second view.
 */
package com.pelrofen.camcard.scanner;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;

class ThumbnailAnimationListener implements Animation.AnimationListener {
    final ScannerActivity activity;
    final Bitmap bitmap;

    ThumbnailAnimationListener(ScannerActivity scannerActivity, Bitmap bmp) {
		this.activity = scannerActivity;
		bitmap = bmp;
	}

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.currentCardImg.setVisibility(View.INVISIBLE);
        activity.currentCardImg.clearAnimation();
        // cardBitmap was set in onAnimationStart, so the second view shows the card that just
        // animated in.
        activity.currentCardImg2.setImageBitmap(activity.cardBitmap);
        activity.currentCardImg2.setVisibility(View.VISIBLE);
        activity.currentCardImg2.clearAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Until this runs, cardBitmap still holds the previous card, which ScanThumbnailCallback
        // copies into the second view before animating.
        activity.cardBitmap = bitmap;
    }

}
