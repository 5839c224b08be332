/*
 * Queries the check_cost_app state for this device. It builds a JSON request with the device id
 * and, when logged in with a non-empty user id, that id as well, then sends it as a DPSMessage and
 * parses the reply into PayAppInfo. A reply with data sets the activity's isSyncing from
 * is_cost_app == 1 and marks the activity initialized.
 */
package com.pelrofen.camcard.main.activitys;

import android.text.TextUtils;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.data.PayAppInfo;
import com.pelrofen.tsapp.service.AbsMessagePolicy;

import org.json.JSONException;
import org.json.JSONObject;

class CostAppRunnable implements Runnable {
    final MainActivity activity;

    CostAppRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String userId;
        if (!Util.isNotLoggedIn(activity)) {
            userId = ((BcrApplication) activity.getApplication()).getUserId(activity);
            Util.d("MainActivity", "get isCostApp userId null");
        } else {
            userId = null;
        }
        JSONObject jsonObj = new JSONObject();
        // A JSONException is only printed; the message is still sent with whatever fields were set
        // before it.
        try {
            if (!TextUtils.isEmpty(userId)) {
                jsonObj.put("user_id", userId);
            }
            JSONObject params = new JSONObject();
            params.put("device_id", BcrApplication.deviceId);
            jsonObj.put("check_cost_app", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PayAppInfo payAppInfo = new PayAppInfo(
                AbsMessagePolicy.sendJsonMsg2("DPSMessage", jsonObj, 2629));
        // Without data in the reply, isSyncing and initialized keep their previous values.
        if (payAppInfo.getData() != null) {
            activity.isSyncing = (payAppInfo.getData().getIs_cost_app() == 1);
            Util.d("MainActivity", "getIsCostApp success");
            activity.initialized = true;
        }

    }
}
