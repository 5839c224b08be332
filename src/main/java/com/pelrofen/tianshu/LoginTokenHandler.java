/*
 * Parses a login-token reply into results[0], then clears the shared user info and stores the new
 * token and expiry there. Any exception ends the remaining steps at the point of failure and is
 * only printed.
 */
package com.pelrofen.tianshu;

import org.json.JSONObject;

final class LoginTokenHandler extends TianShuAPI.ResponseHandler {
    final ResponseFromUpdateTokenPwd[] results;

    LoginTokenHandler(ResponseFromUpdateTokenPwd[] results) {

        this.results = results;
    }

    @Override
    public void onResponse(HttpConnection httpURLConnection, int returnCode) {
        String result = null;
        try {
            result = TianShuAPI.readStreamToString(httpURLConnection.getInputStream());
            JSONObject json = new JSONObject(result);
            this.results[0] = new ResponseFromUpdateTokenPwd(json);
            TianShuAPI.userInfo.clear();
            String signIssued = this.results[0].login_token;
            int expire = this.results[0].expiry_time;
            TianShuAPI.userInfo.setToken(signIssued, expire);
            // Uses the error log with no throwable as an informational note of the new expiry.
            TianShuAPI.logError("Token updated\texpire " + expire, (Throwable) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
