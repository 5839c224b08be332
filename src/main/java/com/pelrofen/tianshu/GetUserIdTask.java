/*
 * Copies the X-IS-UserID response header into userId[0] without reading the body.
 */
package com.pelrofen.tianshu;

final class GetUserIdTask extends TianShuAPI.ResponseHandler {

    final String[] userId;

    GetUserIdTask(final String[] userId) {
        this.userId = userId;
    }

    @Override
    void onResponse(HttpConnection hc, int rspCode) {
        userId[0] = hc.getHeaderField("X-IS-UserID");
    }

}
