package com.pelrofen.camcard;

import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.util.LinkUtil;

class GuidePrivacyClickListener implements View.OnClickListener {
    final BcrFirstLaunchGuide.GuidePagerAdapter guide;

    GuidePrivacyClickListener(BcrFirstLaunchGuide.GuidePagerAdapter guidePagerAdapter) {
        guide = guidePagerAdapter;
    }

    /**
     * Opens the privacy policy under tag "PP". The terms page uses "ts" with the same helper.
     */
    public void onClick(View view) {
        LinkUtil.openLegalPage("PP", guide.guideActivity.getString(R.string.url_privacy_policy), guide.guideActivity);
    }
}
