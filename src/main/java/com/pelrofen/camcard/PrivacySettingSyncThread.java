/*
 * Background thread that loads the account's privacy settings from the server and stores them in
 * shared preferences, under keys that end with the account. It asks only for changes since the
 * stored update time. When no time is stored and the server returns no fields, it writes a default
 * set instead. Afterwards, if a PrivacySettingActivity is in front, it notifies that activity on
 * the UI thread through AppCallbackRunnable.
 */
package com.pelrofen.camcard;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.util.AppUtils;
import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.camcard.settings.PrivacySettingActivity;
import com.pelrofen.tianshu.infoflow.PrivacySetting;

public class PrivacySettingSyncThread extends Thread {
    String account;
    final Application app;
    SharedPreferences prefs;

    PrivacySettingSyncThread(String str, SharedPreferences sharedPreferences, Application application) {
        this.account = str;
        this.prefs = sharedPreferences;
        this.app = application;
    }

    @Override
    public void run() {
        super.run();
        SharedPreferences.Editor edit = this.prefs.edit();
        // The key is per account: account abc gives KEY_SYSTEME_PRIVACY_SETTING_UPDATE_TIMEabc. A
        // value of 0 means no earlier sync has stored a time.
        String timeKey = AppUtils.newBuilderOf("KEY_SYSTEME_PRIVACY_SETTING_UPDATE_TIME").append(this.account).toString();
        long lastUpdateTime = this.prefs.getLong(timeKey, 0);
        PrivacySetting commitPrivacyPreference = CardServiceApi.fetchPrivacySetting(this.account, lastUpdateTime);
        // Server values are applied when an earlier sync exists or any field came back non-empty;
        // only a first sync with all seven fields empty takes the defaults branch.
        if (lastUpdateTime != 0 || !TextUtils.isEmpty(commitPrivacyPreference.system_recommend) || !TextUtils.isEmpty(commitPrivacyPreference.have_my_card) || !TextUtils.isEmpty(commitPrivacyPreference.receive_msg_flag) || !TextUtils.isEmpty(commitPrivacyPreference.in_companylist_flag) || !TextUtils.isEmpty(commitPrivacyPreference.recommend_permission) || !TextUtils.isEmpty(commitPrivacyPreference.card_update_flag) || !TextUtils.isEmpty(commitPrivacyPreference.is_public)) {
            // Each field is written only when non-empty, so a missing field keeps its stored
            // value.
            if (!TextUtils.isEmpty(commitPrivacyPreference.system_recommend)) {
                edit.putBoolean(AppUtils.newBuilderOf("setting_swticher_preference").append(this.account).toString(), commitPrivacyPreference.system_recommend.equals("1"));
            }
            if (!TextUtils.isEmpty(commitPrivacyPreference.have_my_card)) {
            }
            if (!TextUtils.isEmpty(commitPrivacyPreference.receive_msg_flag)) {
                // Only "0" maps to 0; any other non-empty text, such as "2", maps to 1.
                if (commitPrivacyPreference.receive_msg_flag.equals("0")) {
                    edit.putInt(AppUtils.newBuilderOf("privacy_setting_msg_receive_scope.data_update_key").append(this.account).toString(), 0);
                } else {
                    edit.putInt(AppUtils.newBuilderOf("privacy_setting_msg_receive_scope.data_update_key").append(this.account).toString(), 1);
                }
            }
            if (!TextUtils.isEmpty(commitPrivacyPreference.in_companylist_flag)) {
                edit.putBoolean(AppUtils.newBuilderOf("setting_show_in_employee").append(this.account).toString(), commitPrivacyPreference.in_companylist_flag.equals("1"));
            }
            if (!TextUtils.isEmpty(commitPrivacyPreference.recommend_permission)) {
                String permissionKey = AppUtils.newBuilderOf("KEY_RECOMMEND_PERMISSION_662").append(this.account).toString();
                // Stored as the parsed number, so "3" is stored as 3.
                int intValue = Integer.valueOf(commitPrivacyPreference.recommend_permission).intValue();
                edit.putInt(permissionKey, intValue);
            }
            if (!TextUtils.isEmpty(commitPrivacyPreference.card_update_flag)) {
                String cardUpdateKey = AppUtils.newBuilderOf("CARD_UPDATE_NOTIFICATION_STATE").append(this.account).toString();
                int intValue2 = Integer.valueOf(commitPrivacyPreference.card_update_flag).intValue();
                edit.putInt(cardUpdateKey, intValue2);
            }
            if (!TextUtils.isEmpty(commitPrivacyPreference.is_public)) {
                // "1" gives true; any other number gives false.
                edit.putBoolean(AppUtils.newBuilderOf("KEY_PRIVACY_SEARCH_ME").append(this.account).toString(), Integer.valueOf(commitPrivacyPreference.is_public).intValue() == 1);
            }
            // The server's client_time becomes the start point for the next incremental fetch.
            edit.putLong(timeKey, commitPrivacyPreference.client_time);
            // commit writes synchronously, so the values are saved before the activity is notified
            // below.
            edit.commit();
        } else {
            // Defaults: recommendation on, message scope 0, hidden from the employee list,
            // recommend permission 1, update notification 0 and searchable. No update time is
            // stored, so the next run fetches from 0 again.
            edit.putBoolean(AppUtils.newBuilderOf("setting_swticher_preference").append(this.account).toString(), true);
            edit.putInt("privacy_setting_msg_receive_scope.data_update_key" + this.account, 0);
            edit.putBoolean("setting_show_in_employee" + this.account, false);
            edit.putInt("KEY_RECOMMEND_PERMISSION_662" + this.account, 1);
            edit.putInt("CARD_UPDATE_NOTIFICATION_STATE" + this.account, 0);
            edit.putBoolean("KEY_PRIVACY_SEARCH_ME" + this.account, true);
            edit.commit();
        }
        Activity currentActivity = ((BcrApplication) this.app).getCurrentActivity();
        // Only PrivacySettingActivity is notified; the cast in AppCallbackRunnable needs that
        // activity to implement BcrApplication.ActionCallback.
        if (currentActivity != null && (currentActivity instanceof PrivacySettingActivity)) {
            currentActivity.runOnUiThread(new AppCallbackRunnable(this, currentActivity));
        }
    }
}
