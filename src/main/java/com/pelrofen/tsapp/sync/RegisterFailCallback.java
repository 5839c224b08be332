/*
 * Finishes registration when the account task reports status 0, passing false as the third
 * argument to finishRegistration. Any other status shows the registration-failed toast instead. It
 * differs from RegisterSuccessCallback only in that flag.
 */
package com.pelrofen.tsapp.sync;

import com.pelrofen.BCRLite.R;
import app.util.AppUtils;

class RegisterFailCallback implements AccountTasks.ResultCallback {
    final String account;
    final PwdSettingActivity activity;
    final String password;

    RegisterFailCallback(PwdSettingActivity activity, String account, String password) {
        this.activity = activity;
        this.account = account;
        this.password = password;
    }

    @Override // com.pelrofen.tsapp.sync.AccountTasks.ResultCallback
    public void onResult(Integer status, Object result) {
        if (status.intValue() == 0) {
            this.activity.finishRegistration(this.account, this.password, false);
        } else {
            AppUtils.showToastWithContext(this.activity, R.string.c_mycard_register_toast_register_fail, this.activity, 1);
        }
    }
}
