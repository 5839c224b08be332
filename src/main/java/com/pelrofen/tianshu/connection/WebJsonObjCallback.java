/*
 * Parses a generic web reply into a BaseWebJsonObj in the caller's slot, using code -1000 on any
 * read or parse failure, then throws WebTokenExpireException when the stored code is 30005.
 * ConnectionApi uses it for the recommendation status calls.
 */
package com.pelrofen.tianshu.connection;

import com.pelrofen.tianshu.base.BaseApi;
import com.pelrofen.tianshu.base.WebTokenExpireException;

import java.net.HttpURLConnection;

class WebJsonObjCallback extends BaseApi.RequestCallback
{
    final ConnectionApi api;
    final BaseWebJsonObj[] objs;

    WebJsonObjCallback(
            ConnectionApi _api,
            BaseWebJsonObj[] _objs)
    {
        api = _api;
        objs = _objs;
    }

    @Override
    public void parseResponse(
            HttpURLConnection connection,
            int timeout) throws WebTokenExpireException
    {
        try
        {   
            String data = api.readString(connection.getInputStream());
            objs[0] = new BaseWebJsonObj(data);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            objs[0] = new BaseWebJsonObj(-1000);
        }
        
        if (objs[0].code == 30005)
        {
            throw new WebTokenExpireException();
        }
    }

}
