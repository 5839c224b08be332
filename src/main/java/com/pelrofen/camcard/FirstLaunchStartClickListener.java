package com.pelrofen.camcard;

import android.view.View;

class FirstLaunchStartClickListener implements View.OnClickListener {
    final BcrFirstLaunchGuide.GuidePagerAdapter guide;

    FirstLaunchStartClickListener(BcrFirstLaunchGuide.GuidePagerAdapter guide) {
        this.guide = guide;
    }

    @Override
    public void onClick(View v) {
        // isSkipPending blocks repeated taps. proceedToLogin runs only once while the flag stays
        // set.
        if (!guide.activity.isSkipPending) {
            guide.activity.isSkipPending = true;
            guide.activity.proceedToLogin();
        }
    }

}
