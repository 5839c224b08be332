package com.pelrofen.camcard.fragment;

import android.text.TextUtils;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.tianshu.TianShuAPI;

/**
 * Reads the profile key from the current TianShu user info and stores it for the given account
 * name through CloudUtil.
 */
class SaveProfileKeyTask implements Runnable {

    final String accountName;

    SaveProfileKeyTask(LoginAttemptListener listener, String accountName) {
        this.accountName = accountName;
    }

    @Override
    public void run() {
        String profileKey = TianShuAPI.getUserInfo().getProfileKey();
        // Null or empty keys are not saved, so any previously stored key stays in place.
        if (!TextUtils.isEmpty(profileKey)) {
            CloudUtil.saveProfileKey(BcrApplication.getAppInstance(), accountName, profileKey);
        }
    }
}
