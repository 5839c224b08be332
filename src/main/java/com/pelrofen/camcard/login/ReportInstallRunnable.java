/*
 * Reports this install to the server on a background thread. It sends the VIP device id, the
 * AppsFlyer UID, the package name and BcrApplication.clientId. The reply is parsed into a
 * CommonApiContent and then dropped, so it matters only when it is malformed, which raises a
 * JSONException that is printed.
 */
package com.pelrofen.camcard.login;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.pelrofen.advancedaccount.VipAccountManager;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.CommonApiContent;
import com.pelrofen.tianshu.exception.TianShuException;

import org.json.JSONException;
import org.json.JSONObject;

final class ReportInstallRunnable implements Runnable {
  final Context context;

  ReportInstallRunnable(Context context) {
    this.context = context;
  }

  @Override
  public void run() {
    // Only TianShuException and JSONException are caught; any other exception ends the thread.
    try {
      VipAccountManager vipAccountManager = VipAccountManager.getInstance(context);
      String deviceId = vipAccountManager.getDeviceId(context);
      AppsFlyerLib appsFlyerLib = AppsFlyerLib.getInstance();
      String appsFlyerUID = appsFlyerLib.getAppsFlyerUID(context);
      String packageName = context.getApplicationContext().getPackageName();
      String jsonStr = TianShuAPI.reportInstall(true, deviceId, appsFlyerUID, packageName,
          BcrApplication.clientId);
      new CommonApiContent(new JSONObject(jsonStr));
    } catch (TianShuException e) {
      e.printStackTrace();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
