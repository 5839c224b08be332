/*
 * Reads the response body, parses it as JSON, stores its "addr" string in address[0] and logs it.
 * Any exception, including getString failing on a missing "addr" key, is printed and leaves
 * address[0] unchanged.
 */
package com.pelrofen.tianshu;

import java.io.InputStream;

import org.json.JSONObject;

final class GetAddressTask extends TianShuAPI.ResponseHandler {

    final String[] address;

    GetAddressTask(final String[] address) {
        this.address = address;
    }

    @Override
    void onResponse(HttpConnection hc, int rspCode) {
        try {
            InputStream inputStream = hc.getInputStream();
            String infoJson = TianShuAPI.readStreamToString(inputStream);
            JSONObject jsonObj = new JSONObject(infoJson);
            address[0] = jsonObj.getString("addr");
            TianShuAPI.logError("get_exchange_server host " + address[0], null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
