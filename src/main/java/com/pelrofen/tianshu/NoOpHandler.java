/*
 * Response handler whose onResponse does nothing, leaving the reply unread.
 */
package com.pelrofen.tianshu;

final class NoOpHandler extends TianShuAPI.ResponseHandler {
    NoOpHandler() {

    }

    @Override
    void onResponse(HttpConnection httpURLConnection, int returnCode) {
    }
}
