/*
 * Copies the X-IS-Email-Token response header into token[0] without reading the body.
 */
package com.pelrofen.tianshu;

final class GetEmailTokenTask extends TianShuAPI.ResponseHandler {

    final String[] token;

    GetEmailTokenTask(final String[] token) {
        this.token = token;
    }

    @Override
    void onResponse(HttpConnection hc, int rspCode) {
        token[0] = hc.getHeaderField("X-IS-Email-Token");
    }

}
