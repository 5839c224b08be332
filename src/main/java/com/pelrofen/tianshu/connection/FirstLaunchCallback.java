/*
 * Reduces the first-launch reply to its server code, stored in the caller's Integer slot. Any read
 * or parse failure stores -1000 instead and nothing is thrown, so no token-expiry check happens
 * here.
 */
package com.pelrofen.tianshu.connection;

import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.BaseApi;

import java.net.HttpURLConnection;

class FirstLaunchCallback extends BaseApi.RequestCallback
{
    final ConnectionApi api;
    final Integer[] result;

    FirstLaunchCallback(
            ConnectionApi _api,
            Integer[] _result)
    {
        api = _api;
        result = _result;
    }

    @Override
    public void parseResponse(
            final HttpURLConnection connection,
            int timeout)
    {
        try
        {
            String data = api.readString(connection.getInputStream());
            BaseWebJsonObj info = new BaseWebJsonObj(data);
            TianShuAPI.logError("first launch content= " + data,null);
            result[0] = info.code;
        }
        catch (Exception ex)
        {
            result[0] = -1000;
        }
    }
}
