package com.pelrofen.camcard;

import android.view.View;

/**
 * The button on the guide's video page: leaves the guide like the skip button does.
 */
class GuideClickListener implements View.OnClickListener {
    final BcrFirstLaunchGuide.GuidePagerAdapter guide;

    GuideClickListener(BcrFirstLaunchGuide.GuidePagerAdapter guidePagerAdapter) {
        guide = guidePagerAdapter;
    }

    @Override
    public void onClick(View view) {
        guide.guideActivity.goToNextPage();
    }
}
