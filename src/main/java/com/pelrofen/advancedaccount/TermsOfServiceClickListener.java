/*
 * Opens the terms of service page on click, reading its URL from the hosting activity's string
 * resources and handing it to PermissionRequester.openUrl.
 */
package com.pelrofen.advancedaccount;

import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.util.PermissionRequester;

class TermsOfServiceClickListener implements View.OnClickListener {
    final VipRightsShowActivity activity;

    TermsOfServiceClickListener(VipRightsShowActivity vipRightsShowActivity) {
        activity = vipRightsShowActivity;
    }

    @Override
    public void onClick(View view) {
        PermissionRequester.openUrl(activity, activity.getString(R.string.url_term_of_service), true);
    }
}
