/*
 * Background job that sends the phone number as a JSON message with code 2601 and wraps the reply.
 * It saves the reply's task id in default preferences under TASK_ID_KEY.
 */
package com.pelrofen.tsapp;

import android.preference.PreferenceManager;

import com.pelrofen.camcard.Util;
import com.pelrofen.tmpmsg.TempPolicy;
import com.pelrofen.tsapp.service.AbsMessagePolicy;

import org.json.JSONException;
import org.json.JSONObject;

class VerifyCodeSendTask implements Runnable {
    final String phone;
    final VerifyCodeLoginActivity activity;
    VerifyCodeSendTask(VerifyCodeLoginActivity act, String ph) {
        activity = act;
        phone = ph;
    }
    @Override
    public void run() {
        JSONObject jo = new JSONObject();
        // If the put fails, the exception is printed and the empty JSON object is still sent.
        try {
            jo.put("telephone", this.phone);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        TempPolicy.CardClaimMsg result = new TempPolicy.CardClaimMsg(
                AbsMessagePolicy.sendJsonMsg2("DPSMessage",
                        jo, 2601));
        // The task id is written whatever its value and replaces any earlier one.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("TASK_ID_KEY", result.task_id).commit();
        Util.d("VerifyCodeActivity", "TASK_ID:" + result.task_id);
    }
}
