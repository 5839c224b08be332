/*
 * Parses the response as a JSON object and stores its vcode_token string in slot 0 of the caller's
 * array.
 */
package com.pelrofen.tianshu;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

final class VcodeTokenCallback extends TianShuAPI.ResponseHandler {

    final String[] tokens;

    VcodeTokenCallback(String[] tokens) {
        this.tokens = tokens;
    }

    @Override
    public void onResponse(HttpConnection hc, int rsCode) {

        InputStream is = null;
        String content;
        try {
            is = hc.getInputStream();

            content = TianShuAPI.readStreamToString(is);

            JSONObject json = new JSONObject(content);

            // getString throws when the key is missing, leaving slot 0 unchanged; the error is
            // only printed.
            tokens[0] = json.getString("vcode_token");

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
