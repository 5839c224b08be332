/*
 * Parses the response body as JSON and stores its integer reg_status in status[0]. Any failure to
 * read, parse or find that key sets status[0] to -1 instead.
 */
package com.pelrofen.tianshu;

import org.json.JSONObject;

final class GetRegStatusTask extends TianShuAPI.ResponseHandler {
    final int[] status;

    GetRegStatusTask(final int[] status) {
        this.status = status;
    }

    @Override
    void onResponse(HttpConnection hc, int rspCode) {
        try {
            String usersJson = TianShuAPI.readStreamToString(hc.getInputStream());
            JSONObject jsonObj = new JSONObject(usersJson);
            status[0] = jsonObj.getInt("reg_status");
        } catch (Exception e) {
            status[0] = -1;
        }
    }

}
