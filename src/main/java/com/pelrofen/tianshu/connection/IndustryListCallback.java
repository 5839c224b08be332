/*
 * Parses the industry reply into an IndustryList in the caller's slot, falling back to one with
 * code -1000 on any failure. Unlike the other list callbacks it does not check for code 30005.
 */
package com.pelrofen.tianshu.connection;

import com.pelrofen.tianshu.base.BaseApi;

import java.net.HttpURLConnection;

class IndustryListCallback extends BaseApi.RequestCallback
{
    final ConnectionApi api;
    final IndustryList[] lists;

    IndustryListCallback(
            ConnectionApi _api,
            IndustryList[] _lists)
    {
        api = _api;
        lists = _lists;
    }

    @Override
    public void parseResponse(
            HttpURLConnection connection,
            int timeout)
    {
        try
        {   
            String data = api.readString(connection.getInputStream());
            lists[0] = new IndustryList(data);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            lists[0] = new IndustryList(-1000);
        }
    }

}
