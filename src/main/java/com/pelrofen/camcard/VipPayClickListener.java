/*
 * Handles a click in the first-launch guide. If the IF_HAS_UNINHERITED_VIP preference is set, it
 * moves to the next guide page. Otherwise it starts the native Google Pay flow with the
 * application's country code, or shows a cc_load_error toast when that code is null or empty.
 */
package com.pelrofen.camcard;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.advancedaccount.GooglePayActivity;

class VipPayClickListener implements View.OnClickListener {
    final BcrFirstLaunchGuide.GuidePagerAdapter guide;

    VipPayClickListener(BcrFirstLaunchGuide.GuidePagerAdapter guide) {
        this.guide = guide;
    }

    @Override
    public void onClick(View v) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(guide.guideActivity);
        // Defaults to false when the preference has never been written, so the pay flow is the
        // default path.
        boolean flag = preferences.getBoolean("IF_HAS_UNINHERITED_VIP", false);
        if(flag) {
            guide.guideActivity.goToNextPage();
        } else {
            BcrApplication bcr = (BcrApplication) guide.guideActivity.getApplication();
            String dg = bcr.getCountryCode(bcr);
            if (!TextUtils.isEmpty(dg)) {
                GooglePayActivity.startNativeGooglePay(guide.guideActivity, dg, true);
            } else {
                Toast.makeText(guide.guideActivity, guide.guideActivity.getResources().getString(R.string.cc_load_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
