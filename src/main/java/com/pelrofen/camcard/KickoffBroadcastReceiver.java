/*
 * Receives the chat module's internal event broadcasts. Every event is logged, and its channel and
 * data go to the current activity when that activity implements ProgressCallback. An IM event of
 * type 100 also updates the background work setting. Outside the international version, a data
 * value of 0 may start the info-flow init thread for the broadcast's uid and re-syncs info flow
 * when the user is not whitelisted.
 */
package com.pelrofen.camcard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.util.AppUtils;
import app.cloud.AppConfig;
import app.cloud.BackgroundWorkService;

import com.pelrofen.camcard.chat.service.ProgressCallback;
import com.pelrofen.camcard.infoflow.api.InfoFlowApi;
import com.pelrofen.camcard.infoflow.cache.InfoFlowCacheManager;

class KickoffBroadcastReceiver extends BroadcastReceiver {
    final BcrApplication app;

    KickoffBroadcastReceiver(BcrApplication bcrApplication) {
        app = bcrApplication;
    }

    public void onReceive(Context context, Intent intent) {
        // Missing type or data extras read as -1, which matches none of the checks below.
        int intExtra = intent.getIntExtra("com.pelrofen.camcard.chat.Internal_event_broadcast_extra_type", -1);
        String stringExtra = intent.getStringExtra("com.pelrofen.camcard.chat.Internal_event_broadcast_extra_channel");
        int eventData = intent.getIntExtra("com.pelrofen.camcard.chat.Internal_event_broadcast_extra_data", -1);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        StringBuilder sb = new StringBuilder();
        sb.append("xxxxxx KickoffReceiver ");
        sb.append(stringExtra).append(", ").append(intExtra).append(", ");
        AppUtils.logBuilderInt(sb, eventData, "BcrApplication");
        Activity activity = app.mCurrentActivity;
        if (activity != null && (activity instanceof ProgressCallback)) {
            ((ProgressCallback) activity).onProgress(stringExtra, eventData);
        }
        if ("IM".equals(stringExtra) && intExtra == 100) {
            BackgroundWorkService.getInstance().onSettingChange(2, eventData == 0);
            if (AppConfig.getInstance().isInternationalVersion()) {
                return;
            }
            if (eventData == 0) {
                String userId = intent.getStringExtra("com.pelrofen.camcard.chat.Internal_event_broadcast_extra_data_uid");
                Util.d("BcrApplication", "uid=" + userId);
                long currentTimeMillis = System.currentTimeMillis();
                String keyPrefix = "EXTRA_INFOFLOW_INIT_TIME";
                long currentinitTime = defaultSharedPreferences.getLong(keyPrefix + userId, 0L);
                // Init runs at most once per user every 30 minutes (1,800,000 ms), and a user
                // never seen reads 0 and always passes; for example, a run 20 minutes ago gives
                // 1,200,000 ms, so this call is skipped. The time is stored before the thread
                // starts, so repeat broadcasts inside the window start no second thread.
                if (currentTimeMillis - currentinitTime > 30 * 60 * 1000) {
                    defaultSharedPreferences.edit().putLong(keyPrefix + userId, currentTimeMillis).commit();
                    new Thread(new InfoflowInitRunnable(this, userId, defaultSharedPreferences)).start();
                }
                // 如果不在信任名单，在取一下状态
                if (!InfoFlowCacheManager.getInstance().isInWhitelist()) {
                    // The whitelist check runs on every such event, whether or not init was
                    // throttled.
                    InfoFlowApi.syncInfoFlow();
                }
            }
        }
    }
}
