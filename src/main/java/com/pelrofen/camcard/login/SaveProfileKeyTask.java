/*
 * Runnable that copies the profile key from TianShuAPI's current user info into CloudUtil storage
 * under the given account id. A null or empty key is skipped.
 */
package com.pelrofen.camcard.login;

import android.text.TextUtils;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.tianshu.TianShuAPI;

class SaveProfileKeyTask implements Runnable {
    final String account;

    SaveProfileKeyTask(LoginAccountCallback2 loginAccountCallback2, String accountId) {
        this.account = accountId;
    }

    @Override
    public void run() {
        String profileKey = TianShuAPI.getUserInfo().getProfileKey();
        if (!TextUtils.isEmpty(profileKey)) {
            CloudUtil.saveProfileKey(BcrApplication.getAppInstance(), account, profileKey);
        }
    }
}
