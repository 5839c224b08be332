/*
 * Stores the whole response body as a string in slot 0 of the caller's array; on any exception the
 * slot keeps its earlier value.
 */
package com.pelrofen.tianshu;

import java.io.InputStream;

final class StringResultCallback extends TianShuAPI.ResponseHandler {

    final String[] result;

    StringResultCallback(String[] result) {
        this.result = result;
    }

    @Override
    void onResponse(HttpConnection hc, int rsCode) {

        try {
            InputStream is = hc.getInputStream();
            result[0] = TianShuAPI.readStreamToString(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
