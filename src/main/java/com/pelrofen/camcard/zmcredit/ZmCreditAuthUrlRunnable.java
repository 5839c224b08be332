/*
 * Runs on a worker thread started by ZmCreditCertifyActivity.startCertify and asks the server for
 * the authorization page URL for an ID number and real name. On success it stores the URL and task
 * token in the activity's fields, then posts MSG_AUTH_URL to the activity's handler. A server
 * error code is posted as MSG_ERROR with the code in arg1.
 */
package com.pelrofen.camcard.zmcredit;

import android.os.Message;

import com.pelrofen.tianshu.credit.ZmCreditManager;
import com.pelrofen.tianshu.zmxy.beans.ZmCreditMutualAuthurl;

/**
 * 向后台服务器，请求芝麻认证的授权页面的网址
 * 
 */
class ZmCreditAuthUrlRunnable implements Runnable {
    final String idCard;
    final String realName;
    final ZmCreditCertifyActivity activity;

    ZmCreditAuthUrlRunnable(ZmCreditCertifyActivity activity, String idCard, String realName) {
        super();
        this.activity = activity;
        this.idCard = idCard;
        this.realName = realName;
    }

    @Override
    public void run() {
        ZmCreditMutualAuthurl authUrl = ZmCreditManager.getInstance().getMutualAuthUrl(
                idCard, realName, 0);
        if (authUrl != null) {
            if (authUrl.isReturnOK()) {
                // Both fields are written before the message is sent, so the handler can read them
                // once it sees MSG_AUTH_URL.
                activity.authUrl = authUrl.getAuthurl();
                activity.taskToken = authUrl.getTask_token();
                activity.handler.sendEmptyMessage(ZmCreditCertifyActivity.MSG_AUTH_URL);
            } else if (authUrl.getRet() > 0) {
                Message message = activity.handler.obtainMessage();
                message.what = ZmCreditCertifyActivity.MSG_ERROR;
                message.arg1 = authUrl.getRet();
                activity.handler.sendMessage(message);
            }
        } else {
            // arg1 stays 0 here, which the handler's MSG_ERROR branch treats as a network error:
            // it dismisses the progress dialog and shows nothing else.
            activity.handler.sendEmptyMessage(ZmCreditCertifyActivity.MSG_ERROR);
        }
    }
}
