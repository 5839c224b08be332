/*
 * Reads the X-IS-Error-Code header and, when it is non-zero, builds a TianShuException with the
 * X-IS-Error-Msg header, which is printed rather than thrown to the caller.
 */
package com.pelrofen.tianshu;

import com.pelrofen.tianshu.exception.TianShuException;

final class ErrorCheckCallback extends TianShuAPI.ResponseHandler {

    ErrorCheckCallback() {
    }

    @Override
    void onResponse(HttpConnection hc, int rsCode) {
        try {
            // An absent or non-numeric header gives 0, meaning no error.
            int errorCode = hc
                    .getHeaderFieldInt(
                            "X-IS-Error-Code", 0);
            String errorMsg = hc
                    .getHeaderField("X-IS-Error-Msg");
            if (errorCode != 0) {
                throw new TianShuException(errorCode, errorMsg);
            }
        } catch (TianShuException e) {
            e.printStackTrace();
        }
    }

}
