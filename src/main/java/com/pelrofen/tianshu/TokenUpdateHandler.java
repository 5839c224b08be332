/*
 * Stores the token and expiry headers of any response into the shared TianShuAPI.userInfo, with
 * expiry 0 when the header is absent.
 */
package com.pelrofen.tianshu;

final class TokenUpdateHandler extends TianShuAPI.ResponseHandler {
    @Override
    public void onResponse(HttpConnection conn, int respCode) {
        String token = conn.getHeaderField("X-IS-Token");
        int expires = conn.getHeaderFieldInt("X-IS-Token-Expires", 0);
        TianShuAPI.userInfo.setToken(token, expires);
    }
}
