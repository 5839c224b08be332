/*
 * Handles clicks on MainActivity's panels and capture menu item. A click anywhere except the card
 * holder panel first dismisses any guide that is showing and keeps its preference key. The capture
 * item then checks the capture reminder, and each panel switches fragments through
 * MainActivity.showFragment, and most of them report a behavior code. For panels with a one-time
 * guide, the first click clears a "need show" preference, and a behavior is sent only if the
 * dismissed guide was that panel's own. The listener reads and writes the activity's guideManager,
 * inCardHolderMode and infoFlowEnabled.
 */
package com.pelrofen.camcard.main.activitys;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import org.json.JSONObject;

import app.cloud.AppConfig;
import app.cloud.RegionHelper;
import app.util.AppUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.mycard.CloudUtil;

class MainPanelClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainPanelClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        int id = view.getId();
        // Stays null when the card holder panel was clicked or no guide was showing, so no guide
        // behavior can be sent then.
        String guideKey = null;
        // Any click outside the card holder panel dismisses the guide that is showing and remembers which one it was
        if (id != R.id.ll_ch_panel) {
            MainActivity mainActivity = this.activity;
            if (mainActivity.guideManager != null) {
                guideKey = mainActivity.guideManager.getPreferenceKey();
                this.activity.guideManager.dismiss();
                // Cleared so that later clicks do not try to dismiss the same guide again.
                this.activity.guideManager = null;
            }
        }

        // Reset on every click, and only the card holder branch sets it back to true.
        this.activity.inCardHolderMode = false;
        if (id == R.id.menu_item_add_cards_capture) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
            // A missing preference counts as true, so the guide is treated as not yet handled.
            if (prefs.getBoolean("KEY_NEED_SHOW_CAPTURE_GUIDE", true)) {
                // Sent only when the guide this click dismissed was the capture guide.
                if (TextUtils.equals("GUIDE_KEY_CAPTURE", guideKey)) {
                    CloudUtil.sendBehavior(this.activity, 110108);
                }
                // Once saved as false, this block is skipped on later clicks.
                AppUtils.saveBooleanPref(this.activity, "KEY_NEED_SHOW_CAPTURE_GUIDE", false);
            }
            this.activity.checkCaptureReminder();
        } else {
            MainActivity mainActivity;
            if (id == R.id.fl_notification_personal_center) {
                mainActivity = this.activity;
                MainActivity.showFragment(mainActivity, R.id.fragment_me);
                AppUtils.reportWithTimestamp(1000L, this.activity, 110018, (JSONObject) null);
            } else if (id == R.id.ll_seach_company_panel) {
                boolean needShowGuide;
                needShowGuide = PreferenceManager.getDefaultSharedPreferences(this.activity).getBoolean("KEY_NEED_SHOW_SEARCH_COMPANY_GUIDE", true);
                if (needShowGuide) {
                    // Requires the search-company guide key, and either a non-international build
                    // or an international build in South Korea.
                    if (TextUtils.equals("GUIDE_KEY_SEARCH_COMPANY", guideKey)
                            && (!AppConfig.getInstance().isInternationalVersion() || AppConfig.getInstance().isInternationalVersion() && RegionHelper.isSouthKorea())) {
                        CloudUtil.sendBehavior(this.activity, 110112);
                    }

                    AppUtils.saveBooleanPref(this.activity, "KEY_NEED_SHOW_SEARCH_COMPANY_GUIDE", false);
                }

                mainActivity = this.activity;
                MainActivity.showFragment(mainActivity, R.id.fragment_exchange);
                AppUtils.reportWithTimestamp(1000L, this.activity, 110017, (JSONObject) null);
            } else if (id == R.id.tv_msg_notification_center_panel) {
                // The guide handling and the report both depend on infoFlowEnabled, but the
                // notification fragment is shown either way.
                if (this.activity.infoFlowEnabled) {
                    boolean needShowInfoFlowGuide = PreferenceManager.getDefaultSharedPreferences(this.activity).getBoolean("KEY_NEED_SHOW_INFOFLOW_GUIDE", true);
                    if (needShowInfoFlowGuide) {
                        if (TextUtils.equals("GUIDE_KEY_INFOFLOW", guideKey)) {
                            CloudUtil.sendBehavior(this.activity, 110110);
                        }

                        AppUtils.saveBooleanPref(this.activity, "KEY_NEED_SHOW_INFOFLOW_GUIDE", false);
                    }
                }

                if (this.activity.infoFlowEnabled) {
                    AppUtils.reportWithTimestamp(1000L, this.activity, 110016, (JSONObject) null);
                }

                mainActivity = this.activity;
                MainActivity.showFragment(mainActivity, R.id.fragment_notification);
            } else if (id == R.id.ll_ch_panel) {
                this.activity.inCardHolderMode = true;
                mainActivity = this.activity;
                MainActivity.showFragment(mainActivity, R.id.fragment_cardholder);
                AppUtils.reportWithTimestamp(1000L, this.activity, 110015, (JSONObject) null);
            }

        }
    }
}
