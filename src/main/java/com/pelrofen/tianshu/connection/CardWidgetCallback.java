/*
 * Sends the card widget query as a JSON POST body and turns the reply into a CardWidgetInfo stored
 * in the caller's single-slot array. The body has to be written before the response is read, and
 * both steps log the params through TianShuAPI.logError.
 */
package com.pelrofen.tianshu.connection;

import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.BaseApi;

import java.io.OutputStream;
import java.net.HttpURLConnection;

import org.json.JSONObject;

class CardWidgetCallback extends BaseApi.RequestCallback
{
    final ConnectionApi api;
    final JSONObject params;
    final CardWidgetInfo[] infos;

    CardWidgetCallback(
            ConnectionApi _api,
            JSONObject _params,
            CardWidgetInfo[] _infos)
    {
        api = _api;
        params = _params;
        infos = _infos;
    }

    @Override
    public void writeRequestBody(HttpURLConnection conn)
    {
        try
        {
            // Output must be enabled and the method set to POST before getOutputStream is
            // requested.
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            OutputStream os = conn.getOutputStream();
            // getBytes() with no argument encodes with the platform default charset.
            os.write(params.toString().getBytes());
            TianShuAPI.logError("queryCardWidgetInfo params= " + params.toString(),null);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void parseResponse(
            final HttpURLConnection connection,
            int timeout)
    {
        try
        {
            String data = api.readString(connection.getInputStream());
            infos[0] = new CardWidgetInfo(data);
            TianShuAPI.logError("queryCardWidgetInfo params= " + params.toString()+",return ok= "+infos[0].toString(),null);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // Any read or parse failure leaves a CardWidgetInfo with code -1000 in the slot
            // instead of null.
            infos[0] = new CardWidgetInfo(-1000);
        }
    }
}
