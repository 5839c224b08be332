/*
 * Lazily created singleton that exposes three credit calls: query bind status, get the mutual-auth
 * URL and notify bind done. Each call appends token2 to the path, creates a task that owns a
 * one-element result array, runs it through BaseApi.request and returns the array slot. That slot
 * is null when the request throws a BaseException or the task fails to parse the reply. The tasks
 * report ret 105 through mapErrorCode, and handleErrorCode reacts to that code.
 */
package com.pelrofen.tianshu.credit;

import app.util.AppUtils;

import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.BaseApi;
import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tianshu.zmxy.beans.ZmCreditBindDone;
import com.pelrofen.tianshu.zmxy.beans.ZmCreditBindStatus;
import com.pelrofen.tianshu.zmxy.beans.ZmCreditMutualAuthurl;

import org.json.JSONException;
import org.json.JSONObject;

public class ZmCreditManager extends BaseApi {
    /**
     * Created on first getInstance call with no locking, so concurrent first calls could each
     * construct an instance.
     */
    private static ZmCreditManager instance;
    /**
     * Passed as the service type to every request call in this class.
     */
    private int serviceType = 19;

    public static ZmCreditManager getInstance() {
        if(instance == null) {
            instance = new ZmCreditManager();
        }
        return instance;
    }

    /**
     * Blocks until request returns, then reads whatever QueryBindStatusTask stored. The result is
     * null on a BaseException or on a reply that cannot be parsed.
     */
    public ZmCreditBindStatus queryBindStatus() {
        String path = AppUtils.newBuilderOf("/oauth2/zmxy/query_bind?token=").append(TianShuAPI.getToken2()).toString();
        ZmCreditBindStatus[] statuses = new ZmCreditBindStatus[1];
        QueryBindStatusTask task = new QueryBindStatusTask(this, statuses);
        try {
            request(path, task, serviceType, 2000);
        } catch (BaseException e) {
            statuses[0] = null;
            e.printStackTrace();
        }

        return statuses[0];
    }

    @Override
    public String getToken() {
        return TianShuAPI.getToken2();
    }

    @Override
    public String getApiUrl(int num) {
        return TianShuAPI.getUserInfo().getAPI(num);
    }

    /**
     * If a put fails, the JSONException is only printed and the request still goes out with the
     * keys added so far. suportLevel is sent under "scope".
     */
    public ZmCreditMutualAuthurl getMutualAuthUrl(String idCardNum, String userName, int suportLevel) {
        String path = AppUtils.newBuilderOf("/oauth2/zmxy/get_mutual_authurl?token=").append(TianShuAPI.getToken2()).toString();
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("certNo", idCardNum);
            postParams.put("name", userName);
            postParams.put("scope", suportLevel);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ZmCreditMutualAuthurl[] results = new ZmCreditMutualAuthurl[1];
        MutualAuthUrlTask task = new MutualAuthUrlTask(this, postParams, results);
        try {
            request(path, task, serviceType, 2000);
        } catch (BaseException e) {
            results[0] = null;
            e.printStackTrace();
        }
        return results[0];
    }

    /**
     * Codes other than 105 are ignored. Failures of refreshToken with any other code, and any
     * failure of retryRequest, are only printed and never rethrown.
     */
    @Override
    public void handleErrorCode(int errorCode) {
        // on 105 refresh the token; if that also fails with 105, log in again
        if(errorCode == 105) {
            try {
                TianShuAPI.refreshToken();
            } catch (TianShuException e) {
                e.printStackTrace();
                if(e.getErrorCode() == 105) {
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
     * Collapses every server ret except 105 into ERR_COMMON; for example, 105 stays 105 and 0 or
     * -1 becomes ERR_COMMON.
     */
    final int mapErrorCode(int jsErrorCode) {
        if(jsErrorCode == 105) {
            return 105;
        } else {
            return BaseApi.ResponseCallback.ERR_COMMON;
        }
    }

    /**
     * Builds the same kind of JSON body as getMutualAuthUrl, with the keys params, sign and
     * task_token. It returns null when the request throws or the reply cannot be parsed.
     */
    public ZmCreditBindDone notifyBindDone(String params, String sign, String taskToken) {
        String path = AppUtils.newBuilderOf("/oauth2/zmxy/notify_bind_done?token=").append(TianShuAPI.getToken2()).toString();
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("params", params);
            postParams.put("sign", sign);
            postParams.put("task_token", taskToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ZmCreditBindDone[] results = new ZmCreditBindDone[1];
        NotifyBindDoneTask task = new NotifyBindDoneTask(this, postParams, results);
        try {
            request(path, task, serviceType, 2000);
        } catch (BaseException e) {
            results[0] = null;
            e.printStackTrace();
        }
        return results[0];
    }
}
