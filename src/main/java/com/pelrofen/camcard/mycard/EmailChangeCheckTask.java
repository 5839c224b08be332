package com.pelrofen.camcard.mycard;

import android.os.Message;

import com.pelrofen.camcard.Util;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.account.VerifyChangeBindData;
import com.pelrofen.tianshu.exception.TianShuException;

/**
 * Polls checkAccountReplaced with the token, the new email and the old one while isResumed is
 * true. On success it posts 1002 once and stops.
 */
class EmailChangeCheckTask implements Runnable {
    final CheckBindEmailAccountActivity activity;

    EmailChangeCheckTask(CheckBindEmailAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Polls until the old email has been replaced or polling is stopped
        while (activity.isResumed) {
            try {
                VerifyChangeBindData verifyChangeBindData = TianShuAPI.checkAccountReplaced(
                        activity.vcodeToken, activity.email, activity.oldData, "email");
                // No answer counts as not replaced yet.
                int ret = verifyChangeBindData == null ? -1 : verifyChangeBindData.ret;
                Util.d("CheckBindEmailAccountActivity",  "auto check emali change state-->email:"
                        + activity.email + "old email" + activity.oldData + "ret" + ret);
                // Only ret 0 counts as replaced. Any other answer, or an error, waits 5 seconds
                // before asking again.
                if (ret == 0) {
                    Message msg = activity.handler.obtainMessage();
                    msg.what = 1002;
                    msg.sendToTarget();
                    return;
                }
            } catch (TianShuException e) {
                e.printStackTrace();
            }
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
