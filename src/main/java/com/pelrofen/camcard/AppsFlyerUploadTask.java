/*
 * Sends the device ID, the AppsFlyer UID, the package name and the client ID to the TianShu
 * backend in one blocking call. On an accepted reply it records in the given preferences that this
 * upload has been done. As a Runnable with no result, it reports success only through the
 * IS_UNLOGIN_UPLOADED_APPSFLYER_ID flag.
 */
package com.pelrofen.camcard;

import android.content.SharedPreferences;

import com.appsflyer.AppsFlyerLib;
import com.pelrofen.advancedaccount.VipAccountManager;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.ApiContent;
import com.pelrofen.tianshu.base.CommonApiContent;
import com.pelrofen.tianshu.exception.TianShuException;

import org.json.JSONException;
import org.json.JSONObject;

class AppsFlyerUploadTask implements Runnable {
    final BcrApplication application;
    final SharedPreferences preferences;

    AppsFlyerUploadTask(BcrApplication application, SharedPreferences preferences) {
        this.application = application;
        this.preferences = preferences;
    }

    @Override
    public void run() {
        try {
            String tianShuResult = TianShuAPI.uploadAppsFlyerUid(false,
                    VipAccountManager.getInstance(application).getDeviceId(application),
                    AppsFlyerLib.getInstance().getAppsFlyerUID(application),
                    application.getPackageName(), BcrApplication.clientId);
            ApiContent content = new CommonApiContent(new JSONObject(tianShuResult));
            int ret = content.ret;
            // Return codes 0 and 102 both count as done. Any other code, a TianShuException or a
            // JSON parse failure leaves the flag unchanged, and the exception is only printed.
            if (ret == 0 || ret == 102) {
                preferences.edit()
                        .putBoolean("IS_UNLOGIN_UPLOADED_APPSFLYER_ID", true)
                        .apply();
            }
        } catch (TianShuException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
