/*
 * Ends the result transition when the scale animation finishes. It hides the animation view and
 * the progress bar, resets the processing progress and step text, and shows the result layout.
 */
package com.pelrofen.camcard.capture;

import android.view.View;
import android.view.animation.Animation;

class ScaleAnimationEndListener implements Animation.AnimationListener {
    final RotateResultRunnable rotateRunnable;
    
    ScaleAnimationEndListener(RotateResultRunnable rotate) {
        rotateRunnable = rotate;
    }

    
    @Override
    public void onAnimationEnd(Animation arg0) {
        // The animation is cleared before the view is hidden. The two empty callbacks below are
        // needed only by the interface.
        rotateRunnable.waitRunnable.fragment.animationView.clearAnimation();
        rotateRunnable.waitRunnable.fragment.animationView.setVisibility(View.GONE);
        rotateRunnable.waitRunnable.fragment.progressBar.setVisibility(View.GONE);
        rotateRunnable.waitRunnable.fragment.dealProgressBar.setProgress(0);
        rotateRunnable.waitRunnable.fragment.dealStepView.setText("");
        rotateRunnable.waitRunnable.fragment.dealLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {
    }

    @Override
    public void onAnimationStart(Animation arg0) {
    }
}
