package com.pelrofen.tsapp.sync.task;

import android.content.Context;
import android.os.AsyncTask;

import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tsapp.sync.AccountTasks;

/**
 * Checks the code of a password-reset mail. execute takes the account, the code, the code's token,
 * the client id and the app id; the callback gets 0 and the verify token, or the error code.
 */
public class EmailVerifyCodeTask extends AsyncTask<String, Void, Integer> {
    private final Context context;
    private AccountTasks.ResultCallback callback;
    private String verifyToken;

    public EmailVerifyCodeTask(Context context) {
        this.context = context;
    }

    public void setCallback(AccountTasks.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(String... params) {
        try {
            verifyToken = TianShuAPI.verifyEmailSmsVcode(params[0], "reset_password", params[1], params[2]);
            return 0;
        } catch (TianShuException e) {
            e.printStackTrace();
            return e.getErrorCode();
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (callback != null) {
            callback.onResult(result, verifyToken);
        }
    }
}
