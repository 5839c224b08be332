/*
 * Gathers launch facts and sends them in one TianShuAPI.queryUpdatesV2 call. These are the stored
 * ID and install time from default shared preferences, the OS release, default locale, app version
 * string, manufacturer and model, SIM operator and network country, with the action fixed to
 * "launch_app". The call runs on whichever thread executes run(), and a TianShuException is only
 * printed.
 */
package com.pelrofen.camcard.findcompany;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;

import java.util.Locale;

import app.util.AppUtils;

class AppLaunchReporter implements Runnable {
    final Context context;

    AppLaunchReporter(SCPOpenDetailDBActivity sCPOpenDetailDBActivity, Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Either value is null when it has never been stored, and it is passed on as null.
        String id = preferences.getString("ID", null);
        String installTime = preferences.getString("install_time", null);
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = BcrApplication.deviceId;
        String os = AppUtils.newBuilderOf("Android").append(Build.VERSION.RELEASE).toString();
        String lang = Locale.getDefault().toString();
        String version = context.getString(R.string.app_version);
        // For example, manufacturer "Acme" and model "X1" give "Acme@X1".
        String model = Build.MANUFACTURER + "@" + Build.MODEL;
        String vendor = BcrApplication.vendor;
        String callerName = "CRETOP";
        String operator = telephonyManager.getSimOperator();
        String network = telephonyManager.getNetworkCountryIso();
        String equipmentCode = null;
        int appId = 0;
        String exchangeEmails = null;
        String action = "launch_app";
        try {
            TianShuAPI.queryUpdatesV2(id, installTime, callerName, os, lang, version, model, vendor, operator, 
                    network, action, deviceId, exchangeEmails, appId, equipmentCode, null);
        } catch (TianShuException e) {
            e.printStackTrace();
        }

    }

}
