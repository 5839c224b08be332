/*
 * Resolves a user id from account credentials. It requests an id token, verifies it with the app
 * key and device id, and reads user_id from the JSON reply. The result code and the id go to the
 * callback on whichever thread runs this task.
 */
package com.pelrofen.camcard.login;

import android.text.TextUtils;

import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get user id
 *
 */
final class UserIdCheckTask implements Runnable {

    final String account;
    final String password;
    final String appKey;
    final String deviceId;
    final com.pelrofen.tsapp.sync.AccountTasks.ResultCallback callback;

    UserIdCheckTask(String account, String password, String appKey,
                         String deviceId, com.pelrofen.tsapp.sync.AccountTasks.ResultCallback callback) {
        this.account = account;
        this.password = password;
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.callback = callback;
    }

    @Override
    public void run() {
        int code;
        String user_id = null;
        try {
            String idToken = TianShuAPI.requestIdToken(account, password);
            user_id = null;

            // An empty token skips verification, which leaves user_id null and the code at -1.
            if (!TextUtils.isEmpty(idToken)) {
                try {
                    JSONObject fromVerify = new JSONObject(TianShuAPI.verifyIdToken(
                            account, idToken, appKey, deviceId));
                    user_id = fromVerify.getString("user_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // 0 means an id was found and -1 means none was found.
            code = TextUtils.isEmpty(user_id) ? -1 : 0;
        } catch (TianShuException e) {
            code = e.getErrorCode();
            e.printStackTrace();
        }
        // The callback is invoked once for each of these outcomes, success or failure.
        callback.onResult(code, user_id);
    }
}
