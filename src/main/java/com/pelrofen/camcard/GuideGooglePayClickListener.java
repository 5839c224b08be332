/*
 * Handles the try button on the first-launch guide. Users flagged with IF_HAS_UNINHERITED_VIP in
 * default preferences skip straight to the next page. Otherwise the application's purchase info
 * starts the native Google Pay screen, and a load-error toast is shown when that info is null or
 * empty.
 */
package com.pelrofen.camcard;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.advancedaccount.GooglePayActivity;
import com.pelrofen.logagent.LogAgent;

class GuideGooglePayClickListener implements View.OnClickListener {
    final BcrFirstLaunchGuide.GuidePagerAdapter guide;

    GuideGooglePayClickListener(BcrFirstLaunchGuide.GuidePagerAdapter guidePagerAdapter) {
        guide = guidePagerAdapter;
    }

    public void onClick(View view) {
        // The flag reads false when it was never written.
        if (PreferenceManager.getDefaultSharedPreferences(guide.guideActivity).getBoolean("IF_HAS_UNINHERITED_VIP", false)) {
            guide.guideActivity.goToNextPage();
            return;
        }
        String purchaseInfo = ((BcrApplication) guide.guideActivity.getApplication()).getPurchaseInfo();
        if (!TextUtils.isEmpty(purchaseInfo)) {
            LogAgent.action("CCGuide", "click_try", null);
            GooglePayActivity.startNativeGooglePay(guide.guideActivity, purchaseInfo, true);
            return;
        }
        Activity activity = guide.guideActivity;
        Toast.makeText(activity, activity.getResources().getString(R.string.cc_load_error), Toast.LENGTH_SHORT).show();
    }
}
