/*
 * Posts the params, sign and task_token JSON assembled by ZmCreditManager.notifyBindDone and
 * parses the reply into a ZmCreditBindDone. The result travels back through the caller's
 * one-element results array. prepareRequest writes the body, and onResponseOk stores the parsed
 * object and converts its ret field through the owner's mapErrorCode.
 */
package com.pelrofen.tianshu.credit;

import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.BaseApi;
import com.pelrofen.tianshu.zmxy.beans.ZmCreditBindDone;

import java.net.HttpURLConnection;

import org.json.JSONObject;

class NotifyBindDoneTask extends BaseApi.ResponseCallback {
    final ZmCreditBindDone[] results;
    final ZmCreditManager owner;
    final JSONObject postParams;
    NotifyBindDoneTask(ZmCreditManager owner, JSONObject postParams, ZmCreditBindDone[] results) {
        super();
        this.owner = owner;
        this.postParams = postParams;
        this.results = results;
    }

    @Override
    public void prepareRequest(HttpURLConnection conn) {
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.getOutputStream().write(postParams.toString().getBytes());
            TianShuAPI.logError("notifyBindDone", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onResponseOk(HttpURLConnection conn, int responseCode) {
        try {
            String res = owner.readString(conn.getInputStream());
            TianShuAPI.logError("notifyBindDone onResponseOk :" + res, null);
            JSONObject jso = new JSONObject(res);
            results[0] = new ZmCreditBindDone(jso);
        } catch (Exception e) {
            results[0] = null;
            e.printStackTrace();
        }
        // A null slot, from a read or JSON failure, counts as -1. For example, ret 105 yields 105,
        // which lets ZmCreditManager.handleErrorCode refresh the token, while -1 or ret 0 both
        // yield ERR_COMMON.
        int errorCode = results[0] == null ? -1 : results[0].getRet();
        return owner.mapErrorCode(errorCode);
    }

    @Override
    public void handleResponse(HttpURLConnection conn, int responseCode) {
    }
}
