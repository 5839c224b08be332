/*
 * Parses the vcode JSON reply into a SendVcodeResult: vcode_token, account_flag, and an expire
 * value read from a header.
 */
package com.pelrofen.tianshu;

import java.io.InputStream;

import org.json.JSONObject;

final class VcodeHandler extends TianShuAPI.ResponseHandler {
    final TianShuAPI.SendVcodeResult holder;

    VcodeHandler(TianShuAPI.SendVcodeResult holder) {
        this.holder = holder;
    }

    @Override
    void onResponse(HttpConnection conn, int respCode) {
        String content;
        try {
            InputStream in = conn.getInputStream();
            content = TianShuAPI.readStreamToString(in);
            JSONObject json = new JSONObject(content);
            // expireSeconds is taken from the X-IS-Error-Code header, or 0 when it is absent.
            int expire = conn.getHeaderFieldInt("X-IS-Error-Code", 0);
            holder.verifyToken = json.getString("vcode_token");
            holder.vcodeHint = json.getString("account_flag");
            holder.expireSeconds = expire;
        } catch (Exception e) {
            // Any failure, including a missing key, is rethrown unchecked, and fields assigned
            // before the failure stay set.
            throw new RuntimeException(e);
        }
    }
}
