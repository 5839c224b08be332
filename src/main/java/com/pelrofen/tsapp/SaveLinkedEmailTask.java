/*
 * Background job that lowers its thread priority and asks the server for the user's accounts. It
 * then stores the main email in the given preferences under a key ending with the login task's
 * user id.
 */
package com.pelrofen.tsapp;

import android.content.SharedPreferences;
import android.os.Process;

import com.pelrofen.camcard.Util;
import com.pelrofen.tianshu.TianShuAPI;

class SaveLinkedEmailTask implements Runnable {
    final VerifyCodeLoginActivity.LoginTask loginInfo;
    final SharedPreferences preferences;
    SaveLinkedEmailTask(VerifyCodeLoginActivity.LoginTask lt, SharedPreferences sp) {
        loginInfo = lt;
        preferences = sp;
    }
    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        TianShuAPI.QueriedUserInfo info = TianShuAPI.queryUserInfo("get_accounts");
        // A null reply returns early and leaves any stored value as it was.
        if (info == null) {
            return;
        }
        Util.d("VerifyCodeActivity", info.main_email);
        preferences.edit()
                .putString("USER_LINKED_EMAIL" + loginInfo.userId,
                        info.main_email).commit();
    }
}
