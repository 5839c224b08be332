/*
 * Sends a device identifier to TianShuAPI.inheritVip on a background thread and reads the JSON
 * reply as a CommonApiContent. A ret of 0 clears the IF_HAS_UNINHERITED_VIP preference and
 * refreshes both VIP records through VipAccountManager. Any other ret, or any failure, changes
 * nothing.
 */
package com.pelrofen.camcard.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelrofen.advancedaccount.VipAccountManager;
import com.pelrofen.camcard.Util;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.ApiContent;
import com.pelrofen.tianshu.base.CommonApiContent;
import com.pelrofen.tianshu.exception.TianShuException;

import org.json.JSONException;
import org.json.JSONObject;

final class InheritVipRunnable implements Runnable {
  final String token;
  final SharedPreferences preferences;
  final Context context;

  InheritVipRunnable(String token, SharedPreferences preferences,
      Context context) {
    this.token = token;
    this.preferences = preferences;
    this.context = context;
  }

  @Override
  public void run() {
    try {
      String res = TianShuAPI.inheritVip(token);
      ApiContent apiContent = new CommonApiContent(new JSONObject(res));
      Util.d(LoginHelper.TAG, "inherit vip result ret = " + apiContent.ret + " err =  " + apiContent.err);
      if (apiContent.ret == 0) {
        // commit() writes synchronously, which does not block the UI because this runs on its own
        // thread.
        preferences.edit().putBoolean("IF_HAS_UNINHERITED_VIP", false).commit();
        VipAccountManager vipAccountManager = VipAccountManager.getInstance(context);
        // The logged-in VIP info is refreshed, then the device-based one.
        vipAccountManager.refreshVipInfo(context);
        VipAccountManager vipAccountManager2 = VipAccountManager.getInstance(context);
        vipAccountManager2.refreshUnloginVipInfo(context);
      }
    } catch (TianShuException e) {
      e.printStackTrace();
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (Exception e) {
      // Other exceptions are logged without detail, so the thread ends quietly.
      Util.d(LoginHelper.TAG, "inherit vip exception");
    }
  }
}
