/*
 * Holds the reply to a fuzzy company-name search. Data bundles the count, the matching companies
 * as BaseCompanyInfo entries (id and name), the popular search words and the lead-in hint.
 */
package com.pelrofen.tianshu.enterpriseinfo;

import com.pelrofen.tianshu.base.BaseJsonObj;
import com.pelrofen.tianshu.connection.BaseWebJsonObj;

import org.json.JSONException;
import org.json.JSONObject;

/** Companies whose names match what is typed, with the popular words and hint. */
public class FuzzySearchResult extends BaseWebJsonObj {
    private static final long serialVersionUID = 1L;

    public Data data;

    public static class Data extends BaseJsonObj {
        public int num;
        public BaseCompanyInfo[] items;
        public String[] hotkeys;
        public String leadin;

        public Data(JSONObject json) {
            super(json);
        }
    }

    public FuzzySearchResult(JSONObject json) {
        super(json);
    }

    public FuzzySearchResult(String json) throws JSONException {
        super(json);
    }

    /**
     * Builds a failure reply from just the code; data stays null.
     */
    public FuzzySearchResult(int code) {
        super(code);
    }
}
