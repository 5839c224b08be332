package com.pelrofen.tsapp.sync.task;

import android.content.Context;
import android.os.AsyncTask;

import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;

/**
 * Checks an SMS code. execute takes the code, the country code and the mobile number; the action
 * is the reason the code was sent for.
 */
public class VerifyCodeTask extends AsyncTask<String, Void, Integer> {
    private final Context context;
    private String action;
    private VerifyCodeListener listener;
    private String verifyToken;

    public VerifyCodeTask(Context context) {
        this.context = context;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setListener(VerifyCodeListener listener) {
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(String... params) {
        try {
            verifyToken = TianShuAPI.verifySmsVcode(params[1], params[2], action, params[0]);
            return 0;
        } catch (TianShuException e) {
            e.printStackTrace();
            return e.getErrorCode();
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (listener != null) {
            listener.onResult(result, verifyToken);
        }
    }
}
