/*
 * Copies the X-IS-SMS-Token response header into token[0] without reading the body.
 */
package com.pelrofen.tianshu;

final class GetSmsTokenTask extends TianShuAPI.ResponseHandler {

    final String[] token;

    GetSmsTokenTask(String[] token) {
        this.token = token;
    }

    @Override
    void onResponse(HttpConnection hc, int rspCode) {
        token[0] = hc.getHeaderField("X-IS-SMS-Token");
    }

}
