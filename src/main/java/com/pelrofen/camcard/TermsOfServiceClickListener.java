/*
 * On click, opens the URL from the url_term_of_service string resource by passing the guide
 * activity and true to PermissionRequester.openUrl.
 */
package com.pelrofen.camcard;

import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.util.PermissionRequester;

class TermsOfServiceClickListener implements View.OnClickListener {
    final BcrFirstLaunchGuide.GuidePagerAdapter guide;

    TermsOfServiceClickListener(BcrFirstLaunchGuide.GuidePagerAdapter guide) {
        this.guide = guide;
    }

    @Override
    public void onClick(View v) {
        PermissionRequester.openUrl(guide.guideActivity, guide.guideActivity.getString(R.string.url_term_of_service), true);
    }

}
