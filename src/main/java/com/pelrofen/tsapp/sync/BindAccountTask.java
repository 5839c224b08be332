/*
 * Runs an account bind request off the main thread, using the values captured by a
 * BindConfirmListener. It records the account in AccountTasks.currentPhone, then either requests a
 * change-account verification code or binds directly with the current session token. Either way,
 * the outcome goes back through AccountTasks.postResult.
 */
package com.pelrofen.tsapp.sync;

import com.pelrofen.camcard.Util;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;

class BindAccountTask implements Runnable {
    final BindConfirmListener task;

    BindAccountTask(BindConfirmListener task) {
        this.task = task;
    }

    @Override // java.lang.Runnable
    public void run() {
        try {
            // Written first, so it is set even when the request below throws.
            AccountTasks.currentPhone = this.task.account;
            if (this.task.useVCode) {
                String tokenString = TianShuAPI.sendChangeAccountVcode(this.task.account, this.task.vCode, this.task.countryCode, "mobile", this.task.bindToken);
                Util.d("XXXXXX", "change bind vCodeToken:  " + tokenString);
                TianShuAPI.SendVcodeResult result = new TianShuAPI.SendVcodeResult(tokenString, null);
                AccountTasks.postResult(this.task.callback, 0, result);
                return;
            }
            String sessionKey = Util.getToken();
            TianShuAPI.bindAccount(this.task.bindToken, this.task.account, "bind_account", sessionKey, this.task.bindType);
            AccountTasks.postResult(this.task.callback, 0, null);
        } catch (TianShuException e) {
            e.printStackTrace();
            int errorCode = e.getErrorCode();
            if (this.task.useVCode) {
                TianShuAPI.SendVcodeResult result2 = new TianShuAPI.SendVcodeResult(null, null);
                // The vCode path always hands back a SendVcodeResult. On failure its token is null
                // and expireSeconds carries the error code.
                result2.expireSeconds = errorCode;
                AccountTasks.postResult(this.task.callback, errorCode, result2);
                return;
            }
            AccountTasks.postResult(this.task.callback, errorCode, null);
        }
    }
}
