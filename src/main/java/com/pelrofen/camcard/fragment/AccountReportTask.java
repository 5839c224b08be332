/*
 * Reports an account creation to the TianShu service and parses the reply as a JSON object. It
 * sends the VIP manager's device id, the AppsFlyer UID, the application package name and
 * BcrApplication.clientId.
 */
package com.pelrofen.camcard.fragment;

import android.content.Context;

import com.appsflyer.AppsFlyerLibCore;
import com.pelrofen.advancedaccount.VipAccountManager;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.CommonApiContent;
import com.pelrofen.tianshu.exception.TianShuException;

import org.json.JSONException;
import org.json.JSONObject;

final class AccountReportTask implements Runnable{

    final Context context;

    AccountReportTask(Context context){
        this.context = context;
    }
    @Override
    public void run() {
        try {
            // The first argument is passed as the literal true. The context is used both directly
            // and through getApplicationContext(), so any Context works.
            String resultAccountCreated = TianShuAPI.reportAccountCreated(true, VipAccountManager.getInstance(context).getDeviceId(context), AppsFlyerLibCore.getInstance().getAppsFlyerUID(context), context.getApplicationContext().getPackageName(), BcrApplication.clientId);
            // The parsed object is discarded. A reply that is not a JSON object ends in
            // JSONException, which is printed like a service error.
            new CommonApiContent(new JSONObject(resultAccountCreated));
        } catch (TianShuException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
