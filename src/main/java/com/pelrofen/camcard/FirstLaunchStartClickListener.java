package com.pelrofen.camcard;

import android.view.View;

class FirstLaunchStartClickListener implements View.OnClickListener {
    final BcrFirstLaunchGuide.GuidePagerAdapter guide;

    FirstLaunchStartClickListener(BcrFirstLaunchGuide.GuidePagerAdapter guide) {
        this.guide = guide;
    }

    @Override
    public void onClick(View v) {
        // loginPending blocks repeated taps. goToNextPage runs only once while the flag stays
        // set.
        if (!guide.guideActivity.loginPending) {
            guide.guideActivity.loginPending = true;
            guide.guideActivity.goToNextPage();
        }
    }

}
