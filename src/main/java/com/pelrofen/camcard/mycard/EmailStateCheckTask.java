/*
 * Polls the server for the state of the activity's email on a worker thread, every five seconds,
 * while the activity's isResumed flag holds. When the state reaches 2 or more and the screen is
 * not changing a binding, it posts message 1001 to the activity's handler and stops. Server errors
 * are printed and the loop keeps going, and an interrupt ends it.
 */
package com.pelrofen.camcard.mycard;

import android.os.Message;

import com.pelrofen.camcard.Util;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;

import org.json.JSONObject;

class EmailStateCheckTask implements Runnable {
    final CheckBindEmailAccountActivity activity;

    EmailStateCheckTask(CheckBindEmailAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Polls the email state until it is confirmed or polling is stopped
        while (activity.isResumed) {
            try {
                JSONObject res = TianShuAPI.queryEmailStates(new String[] {
                    activity.email
                }, null);
                // A null answer, or no state for the mail, counts as not confirmed yet.
                JSONObject emails = res == null ? null : res.optJSONObject("emails");
                JSONObject email = emails == null ? null : emails.optJSONObject(activity.email);
                int state = email == null ? 0 : email.optInt("state");
                Util.d("CheckBindEmailAccountActivity", "auto check emali state-->email:"
                        + activity.email + ",state:" + state);
                // State 0 or 1 keeps polling, and so does any state while isChangeBind is set.
                if (state >= 2 && !activity.isChangeBind) {
                    Message msg = activity.handler.obtainMessage();
                    msg.what = 1001;
                    msg.sendToTarget();
                    return;
                }
            } catch (TianShuException e) {
                e.printStackTrace();
            }
            try {
                // The sleep also runs after errors, so failures are retried at the same pace.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
