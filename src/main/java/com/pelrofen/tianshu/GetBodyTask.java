/*
 * Puts the response body as a string into result[0] and catches every exception, so a failed read
 * leaves the slot unchanged.
 */
package com.pelrofen.tianshu;

final class GetBodyTask extends TianShuAPI.ResponseHandler {

    final String[] result;

    GetBodyTask(final String[] result) {
        this.result = result;
    }

    @Override
    void onResponse(HttpConnection hc, int rspCode) {
        try {
            result[0] = TianShuAPI.readStreamToString(hc.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
