/*
 * Copies the token, error code, expiry and token password headers into a VcodeVerifyResult. When
 * the server sets X-IS-Reg to "1", it also resets the shared TianShuAPI.userInfo to the new token
 * and re-reads config from the same response.
 */
package com.pelrofen.tianshu;

final class TokenResponseHandler extends TianShuAPI.ResponseHandler {
    final TianShuAPI.VcodeVerifyResult result;

    TokenResponseHandler(TianShuAPI.VcodeVerifyResult result) {
        this.result = result;
    }

    @Override
    void onResponse(HttpConnection conn, int respCode) {
        String token = conn.getHeaderField("X-IS-Token");
        int code = conn.getHeaderFieldInt("X-IS-Error-Code", 0);
        int expires = conn.getHeaderFieldInt("X-IS-Token-Expires", 0);
        result.status = code;
        result.token = token;
        // expires is passed to setStatus after status has been set from the error code.
        result.setStatus(expires);
        result.vcodeToken = conn.getHeaderField("X-IS-TokenPwd");

        // Clears the shared cancel flag on every response, whatever the code.
        TianShuAPI.cancelled = false;
        if ("1".equals(conn.getHeaderField("X-IS-Reg"))) {
            // userInfo is cleared before the new token is stored in it.
            TianShuAPI.userInfo.clear();
            TianShuAPI.logError("Token updated\texpire " + expires, null);
            TianShuAPI.userInfo.setToken(token, expires);
            TianShuAPI.parseConfig(conn);
        }
    }
}
