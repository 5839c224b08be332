/*
 * Runs start-up work for the BcrApplication it is given. When card sync is on, it initialises the
 * cloud service, stamps the default preferences and sets the application's cloud flag. Outside the
 * international build it then refreshes the info-flow switch and stores the refresh time per
 * account in the same preferences, so the next run can compare against it.
 */
package com.pelrofen.camcard;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.cloud.AppConfig;
import app.util.AppUtils;
import com.pelrofen.camcard.infoflow.api.InfoFlowApi;
import com.pelrofen.tmpmsg.CloudService;

class AppInitTask implements Runnable
{
    final BcrApplication application;

    @Override
    public void run()
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(application);
        if (application.isCardSynced())
        {
            CloudService.getInstance().init(application);
            pref.edit().putLong("add_and_send", System.currentTimeMillis()).commit();
            // Logs the flag's value before it is set, so the log shows whether cloud init had
            // already run.
            AppUtils.logBuilderFlag(new StringBuilder("onConfigurationChanged isCloudInit="), application.mCloudInit, "BcrApplication");
            application.mCloudInit = true;
        }
        if (!AppConfig.getInstance().isInternationalVersion()) {
            String accountId = application.getCurrentAccount().uid;
            // The key is per account: an empty uid uses the bare key, otherwise the uid is
            // appended, so each account keeps its own last-refresh time.
            String accountEventTypeUpdateTime = TextUtils.isEmpty(accountId) ? "KEY_OLD_TIME_UPDATE_INFOFLOW_TYPE" : AppUtils.concatTwo("KEY_OLD_TIME_UPDATE_INFOFLOW_TYPE", accountId);
            long currentTime = System.currentTimeMillis();
            long oldTime = pref.getLong(accountEventTypeUpdateTime, -1);
            // -1 is the default for a key never written, and that case refreshes unconditionally.
            if (oldTime != -1) {
                if (Math.floor((double) (currentTime - oldTime) / 3600000) >= 0) {
                    InfoFlowApi.updateInfoFlowSwitch(false);
                }
            } else {
                InfoFlowApi.updateInfoFlowSwitch(false);
            }
            Util.d("initInfoFlowTypeCache", "Start requestQueryInfoTypeList 5210  Time: " + currentTime);
            // commit() writes synchronously, and the current time is stored whether or not a
            // refresh was requested above.
            pref.edit().putLong(accountEventTypeUpdateTime, currentTime).commit();
        }

    }

    AppInitTask(BcrApplication bcrapplication)
    {
        application = bcrapplication;
    }
}
