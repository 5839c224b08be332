/*
 * On a 200 response, stores the X-IS-Exchange-Token header in tokens[0] of the caller's array;
 * other response codes leave the array unchanged.
 */
package com.pelrofen.tianshu;

final class ExchangeTokenHandler extends TianShuAPI.ResponseHandler {
    final String[] tokens;

    ExchangeTokenHandler(String[] tokens) {
        this.tokens = tokens;
    }

    @Override
    void onResponse(HttpConnection conn, int respCode) {
        if (respCode == 200) {
            String exchangeToken = conn
                    .getHeaderField("X-IS-Exchange-Token");
            tokens[0] = exchangeToken;
        }
    }
}
