package com.pelrofen.camcard.mycard;

import android.os.Message;

import com.pelrofen.camcard.Util;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocks on network calls and sleeps, so it has to run off the main thread. It stops once
 * isResumed turns false.
 */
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
                JSONObject emails = res.optJSONObject("emails");
                // A response without "emails", or any caught exception, skips the 5-second sleep
                // and polls again straight away.
                if (emails != null) {
                    JSONObject email = emails.getJSONObject(activity.email);
                    int state = email.optInt("state");
                    Util.d("CheckBindEmailAccountActivity", "auto check emali state-->email:"
                            + activity.email + ",state:" + state);
                    // State 2 or higher counts as confirmed. During a change-bind this task keeps
                    // polling and completion is left to the change check.
                    if (state >= 2 && !activity.isChangeBind) {
                        Message msg = activity.handler.obtainMessage();
                        msg.what = 1001;
                        msg.sendToTarget();
                        return;
                    } else {
                        Thread.sleep(5000);
                    }
                }
            } catch (TianShuException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {

                e.printStackTrace();
            }
        }
    }
}
