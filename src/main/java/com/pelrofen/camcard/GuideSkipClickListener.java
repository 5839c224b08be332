/*
 * Skips the first-launch guide: the first tap sets loginPending, logs the skip and moves to the
 * next page, and later taps are ignored because nothing here clears the flag.
 */
package com.pelrofen.camcard;

import android.view.View;

import com.pelrofen.logagent.LogAgent;

class GuideSkipClickListener implements View.OnClickListener {
    final BcrFirstLaunchGuide.GuidePagerAdapter guide;

    GuideSkipClickListener(BcrFirstLaunchGuide.GuidePagerAdapter guidePagerAdapter) {
        guide = guidePagerAdapter;
    }

    public void onClick(View view) {
        if (!guide.guideActivity.loginPending) {
            guide.guideActivity.loginPending = true;
            LogAgent.action("CCGuide", "click_skip", null);
            guide.guideActivity.goToNextPage();
        }
    }
}
