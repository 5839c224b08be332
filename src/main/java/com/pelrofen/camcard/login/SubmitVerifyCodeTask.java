package com.pelrofen.camcard.login;

import com.pelrofen.camcard.Util;
import com.pelrofen.tianshu.connection.ConnectionApi;

/**
 * Reports the device (its Android id) together with the number that just logged in with a code.
 */
class SubmitVerifyCodeTask implements Runnable {
    private final VerifyFragment.VerifyLoginTask loginTask;
    private final String androidId;

    SubmitVerifyCodeTask(VerifyFragment.VerifyLoginTask loginTask, String androidId) {
        this.loginTask = loginTask;
        this.androidId = androidId;
    }

    @Override
    public void run() {
        int ret = ConnectionApi.getInstance().checkFirstLaunch(androidId, loginTask.account);
        Util.d("VerifyFragment", "submit device after code login: " + ret);
    }
}
