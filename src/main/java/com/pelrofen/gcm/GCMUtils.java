/*
 * Manages this app's GCM registration id. It checks for Google Play services, keeps the id in
 * default SharedPreferences under "registration_id" with the versionCode it was saved for, and
 * reports it to the TianShu server. initGcmService is the entry point: when Play services are
 * available and no valid id is stored, it calls registerInBackground up to three times and calls
 * sendGcmId2Server after the first success. A per-user boolean, keyed by the
 * "camcamcardsettinggcmidcommit" prefix plus the uid, records whether the server accepted the id,
 * so the id is sent once per user until that flag is cleared.
 */
package com.pelrofen.gcm;

import app.startpicture.ExpandUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.util.AppUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;

public class GCMUtils {


    /**
     * Replaced by registerInBackground with a string resource chosen by server environment.
     */
    private static String senderId = "YOUR_GCM_SENDER_ID";

    /**
     * Returns true only for ConnectionResult.SUCCESS. Both failure branches only log, and an
     * exception leaves the result false.
     */
    public static boolean checkPlayServices(Context context) {
        boolean check = false;
        try {
            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
            if (resultCode != ConnectionResult.SUCCESS) {
                check = false;
                if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                    Util.d("GCMUtils", "This device is not supported. isUserRecoverableError " + resultCode);
                } else {
                    Util.d("GCMUtils", "This device is not supported.");
                }
            } else {
                check = true;
            }
            Util.d("GCMUtils", "check = " + check + " resultCode = " + resultCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppUtils.logBoolean("check = ", check, "GCMUtils");
        return check;
    }

    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            Util.d("GCMUtils", "Registration not found.");
            return "";
        }
        // A registration stored under another app version is discarded.
        int registeredVersion = prefs.getInt(APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Util.d("GCMUtils", "App version changed.");
            // Only the per-user committed flag is removed, not the stored id. For example, an id
            // saved under versionCode 5 and read under 6 returns "" and lets a later send go
            // through again.
            clearGcmIdCommitted(context);
            return "";
        }
        return registrationId;
    }

    public static void initGcmService(Context context) {
        Util.d("GCMUtils", "initGCMService");
        try {
            if (checkPlayServices(context)) {
                int sdkInt = Build.VERSION.SDK_INT;

                String regid = getRegistrationId(context);
                Util.d("GCMUtils", "regid: " + regid);
                if (TextUtils.isEmpty(regid)) {
                    // Up to three attempts, stopping at the first success. If the first returns
                    // false and the second true, it logs "registerInBackground 2", sends the id
                    // and exits.
                    for (int i = 0; i < 3; i++) {
                        if (registerInBackground(context)) {
                            Util.d("GCMUtils", "registerInBackground " + (i + 1));
                            sendGcmId2Server(context, true);
                            break;
                        }
                    }
                }
            } else {
                Util.d("GCMUtils", "No valid Google Play Services APK found.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup failure becomes an unchecked exception. Callers in this class catch
            // Exception around it.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private static final String APP_VERSION = "appVersion";
    private static boolean registerInBackground(Context context) {
        boolean result = true;
        try {
            // Environment 1 uses the sandbox sender key, while 2 and every other value use the api
            // key.
            if (BcrApplication.getServerEnv() == 1) {
                senderId = context.getString(R.string.key_gcm_sender_id_sandbox);
            } else if (BcrApplication.getServerEnv() == 2) {
                senderId = context.getString(R.string.key_gcm_sender_id_api);
            } else {
                senderId = context.getString(R.string.key_gcm_sender_id_api);
            }

            Util.info("GCMUtils", "registerInBackground2 SENDER_ID=" + senderId);
            // no registration id is requested here; an empty one is stored
            String regid = "";
            Util.info("GCMUtils", "registerInBackground3 regid=" + regid);
            // The id is stored together with the current versionCode. Any exception while reading
            // resources or preferences makes the method return false.
            storeRegistrationId(context, regid);
        } catch (Exception ex) {
            Util.error("GCMUtils", ex.getMessage());
            result = false;
        }
        return result;

    }

    public static void clearGcmIdCommitted(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = pref.edit();
        String prefix = "camcamcardsettinggcmidcommit";
        // The key combines the prefix with the current uid. Once it is removed, the flag reads as
        // false and the id can be sent again.
        edit.remove(prefix + ExpandUtil.getUid(context));
        edit.commit();
    }

    private static boolean setGcmIdInServer(Context context, String regId) {
        boolean result = false;
        try {
            // A TianShuException leaves the result false. Other exceptions propagate to the
            // caller, and sendGcmId2Server catches them.
            TianShuAPI.setGcmId(ExpandUtil.getUid(context), BcrApplication.deviceId, regId);
            result = true;
        } catch (TianShuException e) {
            Util.error("GCMUtils", e.getMessage());
        }
        Util.d("GCMUtils", "setGCMIdInServer result=" + result + " gcmRegistrationId=" + regId);
        return result;
    }

    private static void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int appVersion = getAppVersion(context);
        Util.d("GCMUtils", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putInt(APP_VERSION, appVersion);
        // commit writes synchronously, so getRegistrationId sees the new values as soon as this
        // returns.
        editor.commit();
    }

    /**
     * An empty stored id makes this do nothing. With isAdd true, the id is sent only while the
     * per-user flag is false, and the server result is stored as the new flag, so a failed send is
     * retried on the next call. With isAdd false, a null id is sent and the flag is cleared.
     */
    public static void sendGcmId2Server(Context context, boolean isAdd) {
        try {
            String id = GCMUtils.getRegistrationId(context);
            Util.d("GCMUtils", "sendGCMId2Server id is == " + id + " isAdd=" + isAdd);
            if(!TextUtils.isEmpty(id)) {
                if (isAdd) {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                    String prefix = "camcamcardsettinggcmidcommit";
                    // A missing flag defaults to false, so a first-time user always triggers a
                    // send.
                    if (!pref.getBoolean(prefix + ExpandUtil.getUid(context), false)) {
                        boolean gcmIdCommit = GCMUtils.setGcmIdInServer(context, id);
                        Util.d("GCMUtils", "！isGCMIdCommit result= " + gcmIdCommit);
                        pref = PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor e = pref.edit();
                        e.putBoolean(prefix + ExpandUtil.getUid(context), gcmIdCommit);
                        e.commit();
                    }
                } else {
                    // The flag is cleared whatever setGcmIdInServer returns.
                    GCMUtils.setGcmIdInServer(context, null);
                    clearGcmIdCommitted(context);
                }
            } else {
                Util.d("GCMUtils", "sendGCMId2Server id is null");
            }
        } catch (Exception e) {
            Util.error("GCMUtils", "sendGCMId2Server", e);
        }
    }


}
