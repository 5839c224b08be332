package com.pelrofen.tsapp.sync.task;

import android.content.Context;
import android.os.AsyncTask;

import com.pelrofen.camcard.Util;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tsapp.sync.AccountTasks;

/**
 * Sends a new login code to the account, a phone number under the country calling code given as
 * the first parameter (the one the verify page shows); the callback gets 0 and the
 * TianShuAPI.SendVcodeResult holding the new verify token, or the error code.
 */
public class GetVerifyTokenTask extends AsyncTask<String, Void, Integer> {
    private final Context context;
    private final String account;
    private final String appId;
    private AccountTasks.ResultCallback callback;
    private TianShuAPI.SendVcodeResult result;

    public GetVerifyTokenTask(Context context, String account, String appId) {
        this.context = context;
        this.account = account;
        this.appId = appId;
    }

    public void setCallback(AccountTasks.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(String... params) {
        try {
            result = TianShuAPI.sendEmailSmsVerify(account, params[0], Util.getLocaleString(), appId);
            return result.expireSeconds;
        } catch (TianShuException e) {
            e.printStackTrace();
            return e.getErrorCode();
        }
    }

    @Override
    protected void onPostExecute(Integer code) {
        if (callback != null) {
            callback.onResult(code, result);
        }
    }
}
