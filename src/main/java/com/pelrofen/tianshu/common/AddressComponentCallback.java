/*
 * Reads the address lookup reply as JSON and wraps result.addressComponent in an AddressComponent,
 * storing it in slot 0 of the array the caller passed in; the caller reads that slot after the
 * request returns. Any failure while reading or parsing, including a reply with no result object,
 * becomes a BaseException with code -100.
 */
package com.pelrofen.tianshu.common;

import com.pelrofen.tianshu.base.BaseApi;
import com.pelrofen.tianshu.base.BaseException;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * 获取地址 Callback
 */
class AddressComponentCallback extends BaseApi.RequestCallback
{
    final CommonAddressApi api;
    /**
     * Single-slot output array shared with the caller; only index 0 is written.
     */
    final AddressComponent[] components;

    AddressComponentCallback(
            CommonAddressApi _api,
            AddressComponent[] _components)
    {
        api = _api;
        components = _components;
    }

    @Override
    public void parseResponse(
            HttpURLConnection connection,
            int timeout)
            throws BaseException
    {
        try
        {
            String data = api.readString(connection.getInputStream());

            JSONObject json = new JSONObject(data);
            JSONObject result = json.optJSONObject("result");
            if (components != null)
            {
                JSONObject addressComponent = result.optJSONObject("addressComponent");
                components[0] = new AddressComponent(addressComponent);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            throw new BaseException(-100, ex);
        }
    }
}
