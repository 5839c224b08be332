/*
 * Drives the splash fade-out of the first-launch guide: when the fade starts it schedules the
 * video 300 ms later, and when the fade ends it hides the splash panel and calls start on the
 * video again. Both video calls are skipped when there is no video view.
 */
package com.pelrofen.camcard;

import android.view.View;
import android.view.animation.Animation;

class GuideAnimationListener2 implements Animation.AnimationListener{
    final GuideRunnable owner;

    GuideAnimationListener2(GuideRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.owner.guide.splashPanel.setVisibility(View.GONE);
        if (this.owner.guide.videoView != null)
           this.owner.guide.videoView.start();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (this.owner.guide.videoView != null)
            this.owner.guide.handler.postDelayed(new AnimationStartRunnable(this), 300);
    }
}
