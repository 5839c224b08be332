/*
 * Parses the recommendation list reply into a ConnectionList stored in the caller's slot, using
 * code -1000 when reading or parsing fails. A server code of 30005 is turned into
 * WebTokenExpireException after the slot is filled, so the caller's array still holds the parsed
 * reply.
 */
package com.pelrofen.tianshu.connection;

import com.pelrofen.tianshu.base.BaseApi;
import com.pelrofen.tianshu.base.WebTokenExpireException;

import java.net.HttpURLConnection;

class ConnectionListCallback extends BaseApi.RequestCallback
{
    final ConnectionApi api;
    final ConnectionList[] lists;

    ConnectionListCallback(
            ConnectionApi _api,
            ConnectionList[] _lists)
    {
        api = _api;
        lists = _lists;
    }

    @Override
    public void parseResponse(
            HttpURLConnection connection,
            int timeout) throws WebTokenExpireException
    {
        try
        {   
            String data = api.readString(connection.getInputStream());
            lists[0] = new ConnectionList(data);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            lists[0] = new ConnectionList(-1000);
        }
        
        if (lists[0].code == 30005)
        {
            throw new WebTokenExpireException();
        }
    }

}
