/*
 * Background loop that asks the server every five seconds for the confirmation state of the
 * screen's email. It runs only while auto-checking and register mode are both on. When the state
 * reaches 2 or more, it posts message 1001 with arg1 = 1 to the screen's handler and stops.
 */
package com.pelrofen.tsapp;

import android.os.Message;

import com.pelrofen.camcard.Util;
import com.pelrofen.tianshu.TianShuAPI;

import org.json.JSONObject;

class EmailStatePollTask implements Runnable {
    final CheckStateActivity activity;
    EmailStatePollTask(CheckStateActivity act) {
        activity = act;
    }
    @Override
    public void run() {
        // Both flags are read again on each pass, so clearing either one ends the loop after the
        // current sleep.
        while (activity.isAutoChecking && activity.isRegister) {
            try {
                String[] emails = {activity.email};
                JSONObject json = TianShuAPI.queryEmailStates(emails, null);
                // A null response, or no state for the mail, counts as not confirmed yet.
                JSONObject results = json == null ? null : json.optJSONObject("emails");
                JSONObject entry = results == null ? null : results.optJSONObject(activity.email);
                int state = entry == null ? 0 : entry.optInt("state");
                Util.d("CheckStateActivity", "auto check emali state-->email:"
                        + activity.email + ",state:" + state);
                if (state >= 2) {
                    Message msg = activity.handler
                            .obtainMessage();
                    msg.what = 1001;
                    msg.arg1 = 1;
                    msg.sendToTarget();
                    break;
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
