/*
 * Stores the whole response body, read as a string, in result[0]. If reading throws an
 * IOException, the trace is printed and result[0] keeps its previous value.
 */
package com.pelrofen.tianshu;

import java.io.IOException;
import java.io.InputStream;

final class GetBodyStringTask extends TianShuAPI.ResponseHandler {

    final String[] result;

    GetBodyStringTask(final String[] result) {
        this.result = result;
    }

    @Override
    void onResponse(final HttpConnection hc, final int rspCode) {
        try {
            InputStream in = hc.getInputStream();
            result[0] = TianShuAPI.readStreamToString(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
