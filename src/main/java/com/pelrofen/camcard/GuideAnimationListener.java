/*
 * Chains animations on the new-function guide: when the watched animation ends, nextButton starts
 * the activity's nextAnimation, if one is set.
 */
package com.pelrofen.camcard;

import android.view.animation.Animation;

class GuideAnimationListener implements Animation.AnimationListener {
    final NewFunctionGuideActivity activity;

    GuideAnimationListener(NewFunctionGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation anim) {
    }

    @Override
    public void onAnimationEnd(Animation anim) {
        // The null check lets this fire before nextAnimation has been loaded;
        // StartAnimationRunnable makes the same check.
        if (activity.nextAnimation != null) {
            activity.nextButton.startAnimation(activity.nextAnimation);
        }
    }

    @Override
    public void onAnimationRepeat(Animation anim) {
    }
}
