/*
 * Callback for the bind-status query. It reads the reply and parses it into a ZmCreditBindStatus
 * stored in slot 0 of the caller's array. It reports the ret through mapResultCode and sets up no
 * request body of its own.
 */
package com.pelrofen.tianshu.zmxy;

import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.BaseApi;
import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.tianshu.zmxy.beans.ZmCreditBindStatus;

import java.net.HttpURLConnection;

import org.json.JSONObject;

class BindStatusHandler extends BaseApi.RequestCallback {
    final ZmxyCreditApi api;
    final ZmCreditBindStatus[] statuses;

    BindStatusHandler(ZmxyCreditApi api, ZmCreditBindStatus[] statuses) {
        this.api = api;
        this.statuses = statuses;
    }

    @Override
    public void onResponseError(HttpURLConnection connection, int responseCode) throws BaseException {
    }

    @Override
    public int onResponseOk(HttpURLConnection connection, int responseCode) throws BaseException {
        try {
            String result = api.readStream(connection.getInputStream());
            TianShuAPI.logErrorWithThrowable("queryBindStatus onResponseOk :" + result, null);
            JSONObject json = new JSONObject(result);
            statuses[0] = new ZmCreditBindStatus(json);
        } catch (Exception e) {
            // The slot is cleared on failure, so mapResultCode sees -1 and still returns
            // RESULT_OK.
            statuses[0] = null;
            e.printStackTrace();
        }
        return api.mapResultCode(statuses[0] == null ? -1 : statuses[0].getRet());
    }
}
