package com.pelrofen.camcard;

import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.util.PermissionRequester;

class GuideTermsClickListener implements View.OnClickListener {
    final BcrFirstLaunchGuide.GuidePagerAdapter guide;

    GuideTermsClickListener(BcrFirstLaunchGuide.GuidePagerAdapter guidePagerAdapter) {
        guide = guidePagerAdapter;
    }

    /**
     * Opens the terms of service in the app's web page, as the privacy page does.
     */
    public void onClick(View view) {
        PermissionRequester.openUrl(guide.guideActivity, guide.guideActivity.getString(R.string.url_term_of_service), true);
    }
}
