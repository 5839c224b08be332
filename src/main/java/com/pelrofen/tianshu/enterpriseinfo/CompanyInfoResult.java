/*
 * Holds the reply to a company lookup by name. Status is 1 when a company was found, and data then
 * carries its _id and name. The code-only constructor builds a failure reply with no data.
 */
package com.pelrofen.tianshu.enterpriseinfo;

import com.pelrofen.tianshu.base.BaseJsonObj;
import com.pelrofen.tianshu.connection.BaseWebJsonObj;

import org.json.JSONException;
import org.json.JSONObject;

/** A company summary found by name; status 1 when it was found. */
public class CompanyInfoResult extends BaseWebJsonObj {
    private static final long serialVersionUID = 1L;

    public int status;
    public Data data;

    public static class Data extends BaseJsonObj {
        public String _id;
        public String name;

        public Data(JSONObject json) {
            super(json);
        }
    }

    public CompanyInfoResult(JSONObject json) {
        super(json);
    }

    public CompanyInfoResult(String json) throws JSONException {
        super(json);
    }

    public CompanyInfoResult(int code) {
        super(code);
    }
}
