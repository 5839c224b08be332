package com.pelrofen.camcard;

import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.util.LinkUtil;

class GuideTermsClickListener implements View.OnClickListener {
    final BcrFirstLaunchGuide.GuidePagerAdapter guide;

    GuideTermsClickListener(BcrFirstLaunchGuide.GuidePagerAdapter guidePagerAdapter) {
        guide = guidePagerAdapter;
    }

    /**
     * Opens the terms page under tag "ts". The privacy page uses "PP" with the same helper.
     */
    public void onClick(View view) {
        LinkUtil.openLegalPage("ts", guide.guideActivity.getString(R.string.url_term_of_service), guide.guideActivity);
    }
}
