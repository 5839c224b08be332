/*
 * Background job run at first login. It reads the device id when the phone-state permission is
 * granted and queries the mobile field from the server. It sends both in a first-launch check and
 * logs whether the return code was 0.
 */
package com.pelrofen.tsapp;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.pelrofen.camcard.Util;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.connection.ConnectionApi;
import com.pelrofen.tianshu.exception.TianShuException;

class UploadFirstLaunchInfoTask implements Runnable {
    final VerifyCodeLoginActivity.LoginTask loginInfo;
    UploadFirstLaunchInfoTask(VerifyCodeLoginActivity.LoginTask lt) {
        loginInfo = lt;
    }
    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        Context appContext = loginInfo.context;
        TelephonyManager tm = (TelephonyManager) appContext.getSystemService(
                Context.TELEPHONY_SERVICE);
        // Either value stays null when its lookup is skipped or fails, and the check is still sent
        // with that null.
        String imei = null;
        String mobile = null;
        try {
            // The permission is checked against the login task's activity, while the telephony
            // service comes from its stored context.
            if (ContextCompat.checkSelfPermission(loginInfo.activity, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                imei = tm.getDeviceId();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            mobile = TianShuAPI.queryField("mobile",
                    loginInfo.mobile);
        } catch (TianShuException e) {
            e.printStackTrace();
        }

        // Only a return code of 0 counts as success; the result is logged and nothing else
        // changes.
        int retcode = ConnectionApi.getInstance().checkFirstLaunch(imei,
                mobile);
        if (retcode == 0) {
            Util.d("VerifyCodeActivity",
                    "upload first launch info successfully when first time log in");
        } else {
            Util.d("VerifyCodeActivity",
                    "upload first launch info failed when first time log in");
        }
    }
}
