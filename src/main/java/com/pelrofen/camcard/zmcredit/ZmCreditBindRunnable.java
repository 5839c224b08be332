/*
 * Runs on a worker thread after the authorization web page returns, and tells the server that
 * binding is done using the page's params and sign plus the task token. On success it caches the
 * authorized flag, score-valid flag and score under keys suffixed with the ID it was given, then
 * posts MSG_BIND_DONE to the certify activity's handler. A failure is posted as
 * MSG_BIND_FAILED_RET with the server code, or as MSG_BIND_FAILED when there is no response.
 */
package com.pelrofen.camcard.zmcredit;

import android.content.SharedPreferences;
import android.os.Message;
import android.preference.PreferenceManager;

import app.util.AppUtils;

import com.pelrofen.tianshu.credit.ZmCreditManager;
import com.pelrofen.tianshu.zmxy.beans.ZmCreditBindDone;

/**
 * 芝麻信用认证完成后，请求后台在服务器上执行绑定动作，即确定该用户已绑定。
 */
class ZmCreditBindRunnable implements Runnable {

    final String params;
    final String sign;
    final String taskToken;
    /**
     * The certify activity passes the account key here, so the cache keys match the
     * account-suffixed keys the other screens read.
     */
    final String userId;
    final ZmCreditCertifyActivity activity;

    ZmCreditBindRunnable(ZmCreditCertifyActivity activity, String params, String sign,
            String taskToken, String userId) {
        this.activity = activity;
        this.params = params;
        this.sign = sign;
        this.taskToken = taskToken;
        this.userId = userId;
    }

    @Override
    public void run() {
        ZmCreditBindDone done = ZmCreditManager.getInstance().notifyBindDone(params, sign,
                taskToken);
        if (done != null) {
            if (done.isReturnOK()) {
                boolean valid = done.isScore_valid();
                String score = done.getScore();
                // The activity serves only as the Context for the default preferences; the write
                // happens on this worker thread.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                // The authorized flag is written as true whenever the response is OK; only the
                // score-valid flag and the score come from the response.
                editor.putBoolean(AppUtils.newBuilderOf("KEY_ZMXY_AUTH_STATUS").
                                append(userId).toString(),
                        true).putBoolean(AppUtils.newBuilderOf("KEY_ZMXY_SCORE_VALID").
                        append(userId).toString(),
                        valid).putString(AppUtils.newBuilderOf("KEY_ZMXY_SCORE").append(userId).toString(),
                        score).commit();
                activity.handler.sendEmptyMessage(ZmCreditBindRunnable.MSG_BIND_DONE);
            } else {
                Message message = activity.handler.obtainMessage();
                message.what = ZmCreditBindRunnable.MSG_BIND_FAILED_RET;
                // The server code goes in arg1 so the handler can choose the error dialog.
                message.arg1 = done.getRet();
                activity.handler.sendMessage(message);
            }
        } else {
            // Sent without arg1, so the handler sees 0 there.
            activity.handler.sendEmptyMessage(ZmCreditBindRunnable.MSG_BIND_FAILED);
        }
    }

    /**
     * These codes share one handler with ZmCreditCertifyActivity's 257–259, so every code must
     * differ from those.
     */
    public static final int MSG_BIND_DONE = 260;
    public static final int MSG_BIND_FAILED = 261;
    public static final int MSG_BIND_FAILED_RET = 263;
}
