/*
 * Gathers the device id, only when the phone-state permission is granted, and the account's mobile
 * via TianShuAPI.queryField. It then passes both to checkFirstLaunch and logs its return code. The
 * two lookups are guarded separately, so a failure in one leaves the other intact.
 */
package com.pelrofen.camcard.login;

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

/**
 * Reports the device and the account's mobile after the first login with a code; either value may
 * be null and is still sent.
 */
class UploadFirstLaunchInfoTask implements Runnable {
    private final VerifyFragment.VerifyLoginTask loginTask;

    UploadFirstLaunchInfoTask(VerifyFragment.VerifyLoginTask loginTask) {
        this.loginTask = loginTask;
    }

    @Override
    public void run() {
        // Background priority keeps this work from competing with the UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        Context context = loginTask.context;
        String imei = null;
        String mobile = null;
        try {
            // Any exception while checking the permission or reading the id is printed and leaves
            // the id null.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A TianShuException leaves the mobile null.
            mobile = TianShuAPI.queryField("mobile", loginTask.account);
        } catch (TianShuException e) {
            e.printStackTrace();
        }
        int ret = ConnectionApi.getInstance().checkFirstLaunch(imei, mobile);
        Util.d("VerifyFragment", "upload first launch info: " + ret);
    }
}
