/*
 * Parses the JSON response into a VerifyChangeBindData placed in slot 0 of the caller's array,
 * which needs at least one slot.
 */
package com.pelrofen.tianshu;

import com.pelrofen.tianshu.account.VerifyChangeBindData;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

final class VerifyChangeBindCallback extends TianShuAPI.ResponseHandler {
    final VerifyChangeBindData[] results;

    VerifyChangeBindCallback(VerifyChangeBindData[] results) {
        this.results = results;
    }

    @Override
    public void onResponse(HttpConnection hc, int rsCode) {

        InputStream is = null;
        String content;
        try {
            is = hc.getInputStream();

            content = TianShuAPI.readStreamToString(is);

            JSONObject json = new JSONObject(content);
            // The caller reads the result from the array after the request returns; a read or
            // parse error is only printed and leaves slot 0 unchanged.
            results[0] = new VerifyChangeBindData(json);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
