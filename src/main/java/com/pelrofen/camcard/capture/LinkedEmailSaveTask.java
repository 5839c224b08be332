/*
 * Queries the user's accounts and stores the main email in preferences. The key is
 * USER_LINKED_EMAIL with the login task's user id appended.
 */
package com.pelrofen.camcard.capture;

import android.content.SharedPreferences;

import com.pelrofen.camcard.Util;
import com.pelrofen.tianshu.TianShuAPI;

import app.util.AppUtils;

class LinkedEmailSaveTask implements Runnable {
    final LoginAccountFragment.LoginTask callback;
    final SharedPreferences prefs;

    LinkedEmailSaveTask(LoginAccountFragment.LoginTask callback, SharedPreferences prefs) {
        this.callback = callback;
        this.prefs = prefs;
    }

    public void run() {
        TianShuAPI.QueriedUserInfo info = TianShuAPI.queryUserInfo("get_accounts");
        // A null query result leaves any stored value unchanged.
        if (info != null) {
            Util.d("LoginAccountActivity", info.main_email);
            this.prefs.edit().putString(AppUtils.newBuilderOf("USER_LINKED_EMAIL").append(this.callback.userId).toString(), info.main_email).commit();
        }

    }
}
