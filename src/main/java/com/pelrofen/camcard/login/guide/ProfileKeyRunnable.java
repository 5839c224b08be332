/*
 * Delayed step after a social login that stores the profile key from TianShuAPI's user info under
 * the given account.
 */
package com.pelrofen.camcard.login.guide;

import android.text.TextUtils;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.tianshu.TianShuAPI;

import com.pelrofen.camcard.mycard.CloudUtil;

final class ProfileKeyRunnable implements Runnable {
    final String account;

    ProfileKeyRunnable(String account) {
        this.account = account;
    }

    @Override
    public void run() {
        String key = TianShuAPI.getUserInfo().getProfileKey();
        // An empty or missing key saves nothing.
        if (!TextUtils.isEmpty(key)) {
            CloudUtil.saveProfileKey(BcrApplication.getAppInstance(),
                    account, key);
        }
    }
}
