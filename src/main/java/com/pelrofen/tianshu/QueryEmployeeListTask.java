/*
 * Parses the JSON response body into an EmployeeListResult in result[0], logging the raw body
 * first. On any failure, result[0] instead gets an EmployeeListResult built from the code 406, so
 * the slot is filled on both paths.
 */
package com.pelrofen.tianshu;

import com.pelrofen.tianshu.enterpriseinfo.EmployeeListResult;

import org.json.JSONObject;

final class QueryEmployeeListTask extends TianShuAPI.ResponseHandler {

    final EmployeeListResult[] result;

    QueryEmployeeListTask(final EmployeeListResult[] result) {
        this.result = result;
    }

    @Override
    void onResponse(HttpConnection hc, int rspCode) {
        try {
            String entireJson = TianShuAPI.readStreamToString(hc.getInputStream());
            TianShuAPI.logWarn("queryEmployeeList=" + entireJson);
            result[0] = new EmployeeListResult(new JSONObject(entireJson));

        } catch (Exception e) {
            e.printStackTrace();
            result[0] = new EmployeeListResult(406);

        }
    }
}
