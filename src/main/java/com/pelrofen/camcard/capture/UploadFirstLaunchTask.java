/*
 * Reports a first launch to the server with the device id and the fragment's static user id. It
 * logs whether the server returned 0.
 */
package com.pelrofen.camcard.capture;

import android.telephony.TelephonyManager;

import com.pelrofen.camcard.Util;
import com.pelrofen.tianshu.connection.ConnectionApi;

class UploadFirstLaunchTask implements Runnable {
    final LoginAccountFragment.LoginTask callback;

    UploadFirstLaunchTask(LoginAccountFragment.LoginTask callback) {
        this.callback = callback;
    }

    public void run() {
        // The telephony service is looked up by its string name, phone.
        TelephonyManager systemService = (TelephonyManager) callback.context.getSystemService("phone");
        String deviceId;
        // getDeviceId can throw, for example a SecurityException without the phone-state
        // permission. The id then becomes null and is still sent.
        try {
            deviceId = systemService.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
            deviceId = null;
        }
        // Only a return value of 0 counts as success; every other value is logged as a failure.
        if (ConnectionApi.getInstance().checkFirstLaunch(deviceId, LoginAccountFragment.userId) == 0) {
            Util.d("LoginAccountActivity", "upload first launch info successfully when first time log in");
        } else {
            Util.d("LoginAccountActivity", "upload first launch info failed when first time log in");
        }
    }
}
