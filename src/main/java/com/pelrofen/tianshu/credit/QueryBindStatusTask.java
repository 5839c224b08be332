/*
 * Parses the reply for ZmCreditManager.queryBindStatus into a ZmCreditBindStatus in statuses[0].
 * The class does not override prepareRequest, so no body is written here.
 */
package com.pelrofen.tianshu.credit;

import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.BaseApi;
import com.pelrofen.tianshu.zmxy.beans.ZmCreditBindStatus;

import java.net.HttpURLConnection;

import org.json.JSONObject;

class QueryBindStatusTask extends BaseApi.ResponseCallback {
    final ZmCreditBindStatus[] statuses;
    final ZmCreditManager owner;

    QueryBindStatusTask(ZmCreditManager owner, ZmCreditBindStatus[] statuses) {
        super();
        this.owner = owner;
        this.statuses = statuses;
    }

    @Override
    public void handleResponse(HttpURLConnection conn, int responseCode) {
    }

    @Override
    public int onResponseOk(HttpURLConnection conn, int responseCode) {
        try {
            String res = owner.readString(conn.getInputStream());
            TianShuAPI.logError("queryBindStatus onResponseOk :" + res, null);
            JSONObject jso = new JSONObject(res);
            statuses[0] = new ZmCreditBindStatus(jso);
        } catch (Exception e) {
            statuses[0] = null;
            e.printStackTrace();
        }
        // A failed read or parse leaves null, treated as -1. Only ret 105 survives mapErrorCode,
        // and every other value becomes ERR_COMMON.
        int errorCode = statuses[0] == null ? -1 : statuses[0].getRet();
        return owner.mapErrorCode(errorCode);
    }
}
