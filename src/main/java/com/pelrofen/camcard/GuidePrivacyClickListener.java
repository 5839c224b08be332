package com.pelrofen.camcard;

import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.util.PermissionRequester;

class GuidePrivacyClickListener implements View.OnClickListener {
    final BcrFirstLaunchGuide.GuidePagerAdapter guide;

    GuidePrivacyClickListener(BcrFirstLaunchGuide.GuidePagerAdapter guidePagerAdapter) {
        guide = guidePagerAdapter;
    }

    /**
     * Opens the privacy policy in the app's web page, as the terms page does.
     */
    public void onClick(View view) {
        PermissionRequester.openUrl(guide.guideActivity, guide.guideActivity.getString(R.string.url_privacy_policy), true);
    }
}
