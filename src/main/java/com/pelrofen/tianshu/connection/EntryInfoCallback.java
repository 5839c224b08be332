/*
 * Reads the recommend count reply, logs the raw text through TianShuAPI.logError, and stores a
 * parsed ConnectionEntryInfo in the caller's slot, or one with code -1000 when reading or parsing
 * fails.
 */
package com.pelrofen.tianshu.connection;

import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.BaseApi;
import com.pelrofen.tianshu.base.WebTokenExpireException;

import java.net.HttpURLConnection;

class EntryInfoCallback extends BaseApi.RequestCallback
{
    final ConnectionApi api;
    final ConnectionEntryInfo[] infos;

    EntryInfoCallback(
            ConnectionApi _api,
            ConnectionEntryInfo[] _infos)
    {
        api = _api;
        infos = _infos;
    }

    @Override
    public void parseResponse(
            HttpURLConnection connection,
            int timeout) throws WebTokenExpireException
    {
        try
        {   
            String data = api.readString(connection.getInputStream());
            TianShuAPI.logError("queryEntryInfo content=" + data,null);
            infos[0] = new ConnectionEntryInfo(data);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            infos[0] = new ConnectionEntryInfo(-1000);
        }
        
        // Checked after the slot is set; a failed parse has code -1000 and so never throws here.
        // Code 30005 is raised as WebTokenExpireException.
        if (infos[0].code == 30005)
        {
            throw new WebTokenExpireException();
        }
    }

}
