/*
 * Background task that asks the server whether a mobile number is already in use. Depending on
 * that answer and the find-password mode, it either sends an SMS verification code and caches the
 * pending account, or returns an error code. The code reaches the callback on the main thread.
 * Callers set the action type, mode and callback before execute().
 */
package com.pelrofen.camcard.login;

import android.content.Context;
import android.os.AsyncTask;

import app.prefs.PrefsManager;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;

public class RegisterAccountTask extends AsyncTask<String, Void, Integer> {

    private String actionType = "register";
    private String account;
    private String phoneNumber;
    private String password;
    private boolean findPassword;
    private RegisterCallback callback;

    public RegisterAccountTask(Context context) {

    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    /**
     * Expects params[0] as the account and params[1] as the phone number. A result of 0 means the
     * SMS was sent.
     */
    @Override
    protected Integer doInBackground(String... params) {
        int result = 0;
        int queryErrorCode = 0;
        TianShuAPI.QueryResult queryResult = null;
        account = params[0];
        phoneNumber = params[1];
        try {
            queryResult = TianShuAPI.queryUserByKey("mobile", phoneNumber);
        } catch (TianShuException e) {
            e.printStackTrace();
            queryErrorCode = e.getErrorCode();
        }
        // Traced cases: in find-password mode, query error 201 gives -100, and an existing user
        // (status 1) also gives -100. When registering, status 1 gives -101. Any other code,
        // including 0 from a successful query whose status is not 1, gives 202. Every remaining
        // case falls through to sending the SMS.
        if (findPassword && queryErrorCode == 201) {
            result = -100;
        } else {
            if (findPassword && queryResult != null && queryResult.getStatus() == 1) {
                result = -100;
            } else if (queryResult != null && queryResult.getStatus() == 1) {
                result = -101;
            } else if (queryErrorCode != 201 && !findPassword) {
                result = 202;
            } else {
                try {
                    String deviceId = Util.getDeviceId();
                    String mIdVersion = com.pelrofen.camcard.BcrApplication.getAppInstance().getClientAppId();
                    TianShuAPI.sendSmsVcode(account, phoneNumber, actionType, deviceId, mIdVersion);
                    PrefsManager cache = PrefsManager.getInstance();
                    // Account and phone are stored joined by "::", together with the mode and
                    // password, under keys that SetPasswordFragment removes after a successful
                    // mobile registration.
                    cache.saveString("key_register_catche_account", account + "::" + phoneNumber);
                    cache.saveBoolean("key_register_catche_is_find_pwd", findPassword);
                    cache.saveString("key_register_catche_password", password);
                } catch (TianShuException e) {
                    e.printStackTrace();
                    // If sending fails, the server's error code is returned instead of 0.
                    result = e.getErrorCode();
                }
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if (callback != null) {
            callback.onRegisterResult(integer);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (callback != null) {
            callback.onRegisterStart();
        }
    }

    /**
     * 是否是重置密码相关
     *
     * @param findPassword 是否为找回密码
     */
    public void setFindPassword(boolean findPassword) {
        this.findPassword = findPassword;
    }

    /**
     * onRegisterStart runs before the background work. onRegisterResult runs after it, with the
     * code from doInBackground.
     */
    public interface RegisterCallback {
        void onRegisterStart();
        void onRegisterResult(int result);
    }

    public void setCallback(RegisterCallback callback) {
        this.callback = callback;
    }
}
