/*
 * Background job that carries a batch of EventEntity objects in an Operation and, when run,
 * gathers device details for the logged-in user. doExecute goes on only when the network is up and
 * an account is logged in. It reads stored values from default shared preferences, telephony and
 * build data, packs them into a TempPolicy.DeviceInfo, appends the user id and takes the MD5 of
 * the resulting text. Each path through doExecute returns true.
 */
package com.pelrofen.tmpmsg;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;

import com.pelrofen.log.EventEntity;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.imhttp.BaseJsonObj;
import app.cloud.BackgroundWorkService;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class SendUserhaviorJob extends BackgroundWorkService.Job {

    /**
     * Job payload: eventEntities is the only state, and each constructor fills it in a different
     * way from JSON, an array, a list, one entity, or raw event parts.
     */
    public static class Operation extends BaseJsonObj {

        public EventEntity[] eventEntities;

        public Operation(JSONObject obj) {
            super(obj);
        }

        public Operation(EventEntity[] entities) {
            super(null);
            this.eventEntities = entities;
        }

        /**
         * A null list leaves eventEntities null, and doExecute then fails in Arrays.asList, so
         * callers must pass a list.
         */
        public Operation(List<EventEntity> entities) {
            super(null);
            if (entities != null) {
                eventEntities = entities.toArray(new EventEntity[entities.size()]);
            }
        }

        public Operation(EventEntity entity) {
            super(null);
            eventEntities = new EventEntity[1];
            eventEntities[0] = entity;
        }

        /**
         * Wraps one event; the time and sub-module are stored as decimal strings, e.g. occurTime
         * 1500 and subModule 3 become "1500" and "3".
         */
        public Operation(long occurTime, int subModule, JSONObject data) {
            super(null);
            EventEntity entity = new EventEntity(String.valueOf(occurTime),
                    String.valueOf(subModule), data);
            eventEntities = new EventEntity[1];
            eventEntities[0] = entity;
        }
    }

    public SendUserhaviorJob(Operation operation) {
        super(operation);
        type = 2501;
    }

    @Override
    public boolean doExecute(Object data, Application app) {
        // The job hands back the Operation it was built with, so the cast holds as long as only
        // the constructor sets the data.
        Operation operation = (Operation) data;
        // Without a network the body is skipped and the job still reports true.
        if (Util.isNetworkAvailable(app)) {
            List<EventEntity> eventEntityList = new ArrayList<EventEntity>(
                    Arrays.asList(operation.eventEntities));
            // Only a logged-in account gets this far; bcrApp assumes the application context is a
            // BcrApplication with a current account.
            if (!Util.isNotLoggedIn(app)) {
                BcrApplication bcrApp = (BcrApplication) app.getApplicationContext();
                String userId = bcrApp.getCurrentAccount().getUid();
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
                String pre_md5 = sp.getString("DEVICE_INFO_MD5", null);
                sp = PreferenceManager.getDefaultSharedPreferences(app);
                String pre_id = sp.getString("ID", null);
                String installTime = sp.getString("install_time", null);
                TelephonyManager tm = (TelephonyManager) app
                        .getSystemService(Context.TELEPHONY_SERVICE);
                String deviceId = BcrApplication.deviceId;
                String client_app_id = BcrApplication.clientAppId;

                StringBuilder versionBuilder = AppUtils.newBuilderOf("Android");
                versionBuilder.append(android.os.Build.VERSION.RELEASE);
                String os_version = versionBuilder.toString();
                Locale locale = Locale.getDefault();
                String locale_str = locale.toString();
                // mcc_mnc holds the network country ISO code and imei holds the SIM operator code,
                // as TelephonyManager returns them; either may be empty.
                String mcc_mnc = tm.getNetworkCountryIso();
                String show_vesion = app.getResources().getString(R.string.app_version);
                String vendor = Build.MANUFACTURER + "@" + Build.MODEL;
                String channel = BcrApplication.vendor;
                String imei = tm.getSimOperator();
                // Arguments map by position: pre_id fills DEVICE_ID, deviceId fills IMEI,
                // client_app_id PRODUCT_NAME, and so on down to installTime in INSTALL_DATE.
                TempPolicy.DeviceInfo deviceInfo = new TempPolicy.DeviceInfo(pre_id, deviceId,
                        client_app_id, show_vesion, channel, os_version, locale_str, mcc_mnc,
                        vendor, imei, installTime);

                StringBuilder sb = new StringBuilder(deviceInfo.toString());
                // A null user id adds nothing; otherwise the text gets "&USERID=" and the uid,
                // e.g. uid "42" ends it with "&USERID=42", and the MD5 below covers that suffix.
                if (userId == null) {
                    sb.append("");
                } else {
                    sb.append(AppUtils.concatTwo("&USERID=", userId));
                }

                String deviceInfoMd5 = TianShuAPI.md5Hex(sb.toString());
            } else {
                return true;
            }
        }
        return true;
    }
}
