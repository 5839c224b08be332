package com.pelrofen.camcard.login;

import android.preference.PreferenceManager;

import com.pelrofen.tmpmsg.TempPolicy;
import com.pelrofen.tsapp.service.AbsMessagePolicy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * After a code login, sends the card-claim request (2601) for the logged-in number over the DPS
 * channel and keeps the returned task id under "TASK_ID_KEY".
 */
class SendVerifyRequestTask implements Runnable {
    private final VerifyFragment.VerifyLoginTask loginTask;

    SendVerifyRequestTask(VerifyFragment.VerifyLoginTask loginTask) {
        this.loginTask = loginTask;
    }

    @Override
    public void run() {
        JSONObject json = new JSONObject();
        try {
            json.put("telephone", loginTask.account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TempPolicy.CardClaimMsg result = new TempPolicy.CardClaimMsg(
                AbsMessagePolicy.sendJsonMsg2("DPSMessage", json, 2601));
        PreferenceManager.getDefaultSharedPreferences(loginTask.context).edit()
                .putString("TASK_ID_KEY", result.task_id).commit();
    }
}
