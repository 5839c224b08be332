/*
 * Decides what the first-launch guide does next: when the guide is neither shown nor skipped, it
 * shows the startup prompt or opens the main activity; otherwise it fades the splash out over 800
 * ms.
 */
package com.pelrofen.camcard;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.pelrofen.log.LogAgent2;

class GuideRunnable implements Runnable{

    final BcrFirstLaunchGuide guide;

    GuideRunnable(BcrFirstLaunchGuide guide) {
        this.guide = guide;
    }

    @Override
    public void run() {
        if ((!guide.showGuide) && (!guide.skipGuide)) {
            if (guide.shouldShowStartupPrompt()) {
                LogAgent2.logEvent(101158);
                guide.showStartupPrompt(2);
            } else {
                guide.openMainActivity(false);
            }
        } else {
            // Fades from fully opaque (1) to transparent (0); GuideAnimationListener2 reacts to
            // the start and the end of the fade.
            Animation fadeAnim = new AlphaAnimation(1, 0);
            fadeAnim.setDuration(800);
            fadeAnim.setAnimationListener(new GuideAnimationListener2(this));
            guide.splashPanel.startAnimation(fadeAnim);
        }
    }
}
