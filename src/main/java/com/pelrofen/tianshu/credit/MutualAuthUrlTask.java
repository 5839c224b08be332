/*
 * Sends the identity fields built by ZmCreditManager.getMutualAuthUrl as a JSON POST body and
 * parses the reply into a ZmCreditMutualAuthurl. The caller passes in a one-element array, and the
 * parsed object comes back out through results[0]. prepareRequest writes the body. onResponseOk
 * fills the slot and turns the reply's ret code into the value handed back to BaseApi.
 */
package com.pelrofen.tianshu.credit;

import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.BaseApi;
import com.pelrofen.tianshu.zmxy.beans.ZmCreditMutualAuthurl;

import java.net.HttpURLConnection;

import org.json.JSONObject;

class MutualAuthUrlTask extends BaseApi.ResponseCallback {

    final ZmCreditMutualAuthurl[] results;
    final ZmCreditManager owner;
    final JSONObject postParams;

    MutualAuthUrlTask(ZmCreditManager owner, JSONObject postParams, ZmCreditMutualAuthurl[] results) {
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
            TianShuAPI.logError("getMutualAuthUrl", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onResponseOk(HttpURLConnection conn, int responseCode) {
        try {
            String res = owner.readString(conn.getInputStream());
            TianShuAPI.logError("getMutualAuthUrl onResponseOk :" + res, null);
            JSONObject jso = new JSONObject(res);
            results[0] = new ZmCreditMutualAuthurl(jso);
        } catch (Exception e) {
            results[0] = null;
            e.printStackTrace();
        }
        // If reading or parsing fails, the slot holds null and the code becomes -1. mapErrorCode
        // passes only 105 through, so ret 105 returns 105 while -1, 0 or any other value returns
        // ERR_COMMON.
        int errorCode = results[0] == null ? -1 : results[0].getRet();
        return owner.mapErrorCode(errorCode);
    }

    @Override
    public void handleResponse(HttpURLConnection conn, int responseCode) {
    }
}
