/*
 * Animation listener that, when its animation ends, hides the right scanning image and detaches
 * the finished animation from it. Start and repeat events are ignored.
 */
package com.pelrofen.camcard.scanner;

import android.view.View;
import android.view.animation.Animation;

class HideAnimationListener implements Animation.AnimationListener {
    HideAnimationListener(ScannerActivity scannerActivity) {
		this.activity = scannerActivity;
	}

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    final ScannerActivity activity;

	@Override
	public void onAnimationEnd(Animation animation) {
        // Runs every time the attached animation ends.
        activity.scanningRightImg.setVisibility(View.INVISIBLE);
        activity.scanningRightImg.clearAnimation();
	}

}
