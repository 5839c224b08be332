package com.pelrofen.camcard.login;

import android.content.SharedPreferences;
import android.os.Process;

import com.pelrofen.tianshu.TianShuAPI;

/**
 * Caches the account's main mail per user id ("USER_LINKED_EMAIL" + user id); a failed query
 * leaves the stored value as it was.
 */
class FetchLinkedEmailTask implements Runnable {
    private final VerifyFragment.VerifyLoginTask loginTask;
    private final SharedPreferences preferences;

    FetchLinkedEmailTask(VerifyFragment.VerifyLoginTask loginTask, SharedPreferences preferences) {
        this.loginTask = loginTask;
        this.preferences = preferences;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        TianShuAPI.QueriedUserInfo info = TianShuAPI.queryUserInfo("get_accounts");
        if (info == null) {
            return;
        }
        preferences.edit().putString("USER_LINKED_EMAIL" + loginTask.userId, info.main_email).commit();
    }
}
