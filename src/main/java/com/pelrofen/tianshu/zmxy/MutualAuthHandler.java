/*
 * Callback for the mutual-auth-URL request. It POSTs the JSON body built by
 * ZmxyCreditApi.getMutualAuthUrl and parses the reply into a ZmCreditMutualAuthurl. The result is
 * left in slot 0 of the caller's array, which the caller returns after sendRequest. Only a ret of
 * 105 is reported as anything other than RESULT_OK.
 */
package com.pelrofen.tianshu.zmxy;

import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.BaseApi;
import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.tianshu.base.PostException;
import com.pelrofen.tianshu.zmxy.beans.ZmCreditMutualAuthurl;

import java.net.HttpURLConnection;

import org.json.JSONObject;

class MutualAuthHandler extends BaseApi.RequestCallback {
    final ZmxyCreditApi api;
    final JSONObject requestBody;
    final ZmCreditMutualAuthurl[] authUrls;

    MutualAuthHandler(ZmxyCreditApi api, JSONObject requestBody, ZmCreditMutualAuthurl[] authUrls) {
        this.api = api;
        this.requestBody = requestBody;
        this.authUrls = authUrls;
    }

    @Override
    public void prepareConnection(HttpURLConnection connection) throws PostException {
        try {
            // doOutput and the POST method are set before the stream is opened, since
            // HttpURLConnection accepts neither once connected.
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.getOutputStream().write(requestBody.toString().getBytes());
            // the body holds the certificate number and name, so it is not logged
            TianShuAPI.logErrorWithThrowable("getMutualAuthUrl", null);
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
            TianShuAPI.logErrorWithThrowable("getMutualAuthUrl onResponseOk :" + result, null);
            JSONObject json = new JSONObject(result);
            authUrls[0] = new ZmCreditMutualAuthurl(json);
        } catch (Exception e) {
            authUrls[0] = null;
            e.printStackTrace();
        }
        // For example, ret 0 yields RESULT_OK and ret 105 yields 105. An unparsable reply stores
        // null, giving -1 and then RESULT_OK.
        return api.mapResultCode(authUrls[0] == null ? -1 : authUrls[0].getRet());
    }
}
