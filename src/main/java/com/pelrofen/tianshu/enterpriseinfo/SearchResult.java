package com.pelrofen.tianshu.enterpriseinfo;

import com.pelrofen.tianshu.base.BaseJsonObj;
import com.pelrofen.tianshu.connection.BaseWebJsonObj;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply of a company search: the job that runs the search, or, for a search that answers at
 * once, the companies found from the asked start (items) and how many there are in all (total).
 */
public class SearchResult extends BaseWebJsonObj {
    private static final long serialVersionUID = 1L;

    public Data data;

    public static class Data extends BaseJsonObj {
        public String jobid;
        public int total;
        public SimpleCompanyInfo[] items;

        public Data(JSONObject json) {
            super(json);
        }
    }

    public SearchResult(JSONObject json) {
        super(json);
    }

    public SearchResult(String json) throws JSONException {
        super(json);
    }

    public SearchResult(int code) {
        super(code);
    }
}
