/*
 * Handles a click in the first-launch guide and prefers a Google Play product ID taken from the
 * operation platform config. With IF_HAS_UNINHERITED_VIP set, it just moves to the next page.
 * Otherwise it starts native Google Pay with the chosen value, or shows a cc_load_error toast when
 * that value is null or empty.
 */
package com.pelrofen.camcard;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.advancedaccount.GooglePayActivity;
import com.pelrofen.camcard.main.data.CCOperationPlatformConfigData;

class VipPayConfigClickListener implements View.OnClickListener {
    final BcrFirstLaunchGuide.GuidePagerAdapter guide;

    VipPayConfigClickListener(BcrFirstLaunchGuide.GuidePagerAdapter guide) {
        this.guide = guide;
    }

    @Override
    public void onClick(View v) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(guide.guideActivity);
        boolean flag = preferences.getBoolean("IF_HAS_UNINHERITED_VIP", false);
        if(flag) {
            guide.guideActivity.goToNextPage();
        } else {
            BcrApplication bcr = (BcrApplication) guide.guideActivity.getApplication();
            String dg = bcr.getCountryCode(bcr);
            // The country code is only a fallback. When operationConfig, its open_screen_config
            // and its pay array are all present, findGooglePlayProductId(4, pay) replaces it. This
            // happens even if the result is empty, which then leads to the error toast.
            if(guide.guideActivity.operationConfig != null && guide.guideActivity.operationConfig.open_screen_config != null) {
                CCOperationPlatformConfigData.Pay[] pay = guide.guideActivity.operationConfig.open_screen_config.pay;
                if (pay != null){
                    dg = guide.guideActivity.findGooglePlayProductId(4, pay);
                }
            }
            if(!TextUtils.isEmpty(dg)) {
                GooglePayActivity.startNativeGooglePay(guide.guideActivity, dg, true);
            } else {
                Toast.makeText(guide.guideActivity, guide.guideActivity.getResources().getString(R.string.cc_load_error), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
