/*
 * Callback for the bind-done notification. It POSTs a prepared JSON body and parses the reply into
 * a ZmCreditBindDone. The result goes back through slot 0 of an array shared with
 * ZmxyCreditApi.notifyBindDone, which returns that slot after sendRequest. Its result code is
 * filtered by mapResultCode.
 */
package com.pelrofen.tianshu.zmxy;

import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.BaseApi;
import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.tianshu.base.PostException;
import com.pelrofen.tianshu.zmxy.beans.ZmCreditBindDone;

import java.net.HttpURLConnection;

import org.json.JSONObject;

class BindDoneHandler extends BaseApi.RequestCallback {
    final ZmxyCreditApi api;
    final JSONObject requestBody;
    final ZmCreditBindDone[] dones;

    BindDoneHandler(ZmxyCreditApi api, JSONObject requestBody, ZmCreditBindDone[] dones) {
        this.api = api;
        this.requestBody = requestBody;
        this.dones = dones;
    }

    @Override
    public void prepareConnection(HttpURLConnection connection) throws PostException {
        try {
            // Output must be enabled before getOutputStream is called. Any failure while writing
            // is only printed, not thrown.
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.getOutputStream().write(requestBody.toString().getBytes());
            // the body holds the sign and task token, so it is not logged
            TianShuAPI.logErrorWithThrowable("notifyBindDone", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponseError(HttpURLConnection connection, int responseCode) throws BaseException {
    }

    @Override
    public int onResponseOk(HttpURLConnection connection, int responseCode) throws BaseException {
        try {
            String result = api.readStream(connection.getInputStream());
            TianShuAPI.logErrorWithThrowable("notifyBindDone onResponseOk :" + result, null);
            JSONObject json = new JSONObject(result);
            dones[0] = new ZmCreditBindDone(json);
        } catch (Exception e) {
            // A read or parse failure clears the slot, so notifyBindDone returns null rather than
            // a partial object.
            dones[0] = null;
            e.printStackTrace();
        }
        // A null result maps to -1, which mapResultCode turns into RESULT_OK; only a ret of 105
        // passes through.
        return api.mapResultCode(dones[0] == null ? -1 : dones[0].getRet());
    }
}
