/*
 * Opens the privacy policy page when its view is clicked, passing the URL from the activity's
 * string resources to PermissionRequester.openUrl.
 */
package com.pelrofen.advancedaccount;

import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.util.PermissionRequester;

class PrivacyPolicyClickListener implements View.OnClickListener {
    final VipRightsShowActivity activity;

    PrivacyPolicyClickListener(VipRightsShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        PermissionRequester.openUrl(activity, activity.getString(R.string.url_privacy_policy), true);
    }
}
