/*
 * Shows, on the main looper, a dialog asking whether to go on binding a number the server has
 * flagged, for -222 messages from AccountVerifyRunnable; other message codes are ignored. The
 * bundle and the callback in msg.obj feed the buttons: cancel posts -1111 through
 * CancelClickListener, and confirm passes the number, country, old phone or app id and the
 * callback to BindConfirmListener.
 */
package com.pelrofen.tsapp.sync;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.util.AppUtils;
import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;

final class BindDialogHandler extends Handler {
    BindDialogHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case -222:
                Bundle bundle = msg.getData();
                String reason = bundle.getString("reason");
                String clientId = Util.getClientId();
                AccountTasks.ResultCallback callback = (AccountTasks.ResultCallback) msg.obj;
                String oldPhone = null;
                String phoneIso;
                String phoneNum;
                String appId;
                boolean changeMobile;
                // change_account_mobile carries oldPhone and no appId; any other reason carries
                // appId and leaves oldPhone null.
                if (TextUtils.equals("change_account_mobile", reason)) {
                    phoneIso = bundle.getString("phoneiso");
                    phoneNum = bundle.getString("phoneNum");
                    oldPhone = bundle.getString("oldPhone");
                    appId = null;
                    changeMobile = true;
                } else {
                    phoneIso = bundle.getString("phoneiso");
                    phoneNum = bundle.getString("phoneNum");
                    appId = bundle.getString("appId");
                    changeMobile = false;
                }

                androidx.appcompat.app.AlertDialog.Builder builder =
                        new androidx.appcompat.app.AlertDialog.Builder(AccountTasks.appContext);
                builder.setTitle(R.string.dlg_title);
                String message =
                        AccountTasks.appContext.getString(R.string.cc_base_1_7_change_bind_cs, phoneNum);
                builder.setMessage(message);
                builder.setNegativeButton(R.string.cancle_button, new CancelClickListener(this,
                        callback));
                builder.setPositiveButton(R.string.cc_base_1_7_bind_go_on,
                        new BindConfirmListener(this, phoneNum, changeMobile, clientId, oldPhone, phoneIso,
                                callback, appId));
                AppUtils.showDialogOnDismiss(builder, new
                        DismissCallbackListener(this, callback));
                break;
        }
    }
}
