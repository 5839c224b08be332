/*
 * Animation listener that, when its animation ends, hides the left scanning image and shows the
 * frame-animated scanning image. It then posts a ScannerResetRunnable on the activity's handler
 * after frameDuration, which restarts the left and right scanning animations.
 */
package com.pelrofen.camcard.scanner;

import android.view.View;
import android.view.animation.Animation;

class ScanAnimationListener implements Animation.AnimationListener {
    final ScannerActivity activity;

    ScanAnimationListener(ScannerActivity scannerActivity) {
		this.activity = scannerActivity;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
        activity.scanningLeftImg.setVisibility(View.INVISIBLE);
        activity.scanningLeftImg.clearAnimation();
        activity.scanningImg.setVisibility(View.VISIBLE);
        activity.scanningAnim.start();

        // The reset task gets this listener, not the activity, and reaches the activity through
        // it.
        activity.handler.postDelayed(new ScannerResetRunnable(this),
                activity.frameDuration);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
