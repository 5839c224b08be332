/*
 * Client for the zmxy OAuth endpoints. Each public call builds a relative URL carrying the second
 * token, wraps an optional JSON body in a per-call handler and runs it through sendRequest. The
 * handler writes its parsed reply into a one-element array created by the call, and the call
 * returns that slot, so null means the send or parse failed. Code 105 is kept by mapResultCode and
 * acted on by handleErrorCode.
 */
package com.pelrofen.tianshu.zmxy;

import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.BaseApi;
import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tianshu.zmxy.beans.ZmCreditBindDone;
import com.pelrofen.tianshu.zmxy.beans.ZmCreditBindStatus;
import com.pelrofen.tianshu.zmxy.beans.ZmCreditMutualAuthurl;

import org.json.JSONException;
import org.json.JSONObject;

public class ZmxyCreditApi extends BaseApi {

    /**
     * Created on the first getInstance call and reused by every later one.
     */
    private static ZmxyCreditApi instance;
    /**
     * Same request type for all three calls below.
     */
    private int requestType = 19;

    public static ZmxyCreditApi getInstance() {
        if (instance == null){
            instance = new ZmxyCreditApi();
        }
        return instance;
    }

    @Override
    public String getToken() {
        return TianShuAPI.getToken2();
    }

    @Override
    public String getApiUrl(int requestType) {
        // The base address depends on the request type and comes from the current user info.
        return TianShuAPI.getUserInfo().getAPI(requestType);
    }

    @Override
    public void handleErrorCode(int errorCode) {
        // Only 105 is acted on: the token is refreshed, and if the refresh itself fails with 105,
        // TianShuAPI.retryRequest is called. Any other failure is just printed.
        if (errorCode == 105) {
            try {
                TianShuAPI.refreshToken();
            } catch (TianShuException e) {
                e.printStackTrace();
                if (e.getErrorCode() == 105) {
                    try {
                        TianShuAPI.retryRequest();
                    } catch (TianShuException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Collapses a parsed ret into a callback result. 105 is returned unchanged so it stays
     * distinct. Every other value, including -1 from a failed parse, becomes RESULT_OK.
     */
    final int mapResultCode(int ret) throws BaseException {
        if (ret == 105) {
            return ret;
        } else {
            return BaseApi.RequestCallback.RESULT_OK;
        }
    }

    public ZmCreditMutualAuthurl getMutualAuthUrl(String certNo, String name, int scope) {
        ZmCreditMutualAuthurl[] authUrls = new ZmCreditMutualAuthurl[1];
        String url = "/oauth2/zmxy/get_mutual_authurl?token=" + TianShuAPI.getToken2();
        JSONObject json = new JSONObject();
        // A JSONException only skips the remaining keys; the request is still sent with the keys
        // put so far.
        try {
            json.put("certNo", certNo);
            json.put("name", name);
            json.put("scope", scope);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        MutualAuthHandler handler = new MutualAuthHandler(this, json,authUrls);
        try {
            sendRequest(url, handler, requestType, 2000);
        } catch (BaseException e) {
            // A failed send discards anything the handler stored, so the call returns null.
            authUrls[0] = null;
            e.printStackTrace();
        }
        return authUrls[0];
    }

    public ZmCreditBindDone notifyBindDone(String params, String sign, String task_token) {
        final ZmCreditBindDone[] statuses = new ZmCreditBindDone[1];
        String url = "/oauth2/zmxy/notify_bind_done?token=" + TianShuAPI.getToken2();
        JSONObject json = new JSONObject();
        try {
            json.put("params", params);
            json.put("sign", sign);
            json.put("task_token", task_token);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        BindDoneHandler handler = new BindDoneHandler(this, json, statuses);
        try {
            sendRequest(url, handler, requestType, 2000);
        } catch (BaseException e) {
            statuses[0] = null;
            e.printStackTrace();
        }
        return statuses[0];
    }

    public ZmCreditBindStatus queryBindStatus() {
        final ZmCreditBindStatus[] statuses = new ZmCreditBindStatus[1];
        String url = "/oauth2/zmxy/query_bind?token=" + TianShuAPI.getToken2();
        BindStatusHandler handler = new BindStatusHandler(this, statuses);
        try {
            sendRequest(url, handler, requestType, 2000);
        } catch (BaseException e) {
            statuses[0] = null;
            e.printStackTrace();
        }
        return statuses[0];
    }
}
