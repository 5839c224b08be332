/*
 * Holds the reply with the popular search words and the search box's lead-in hint, both under
 * data. These two fields have the same layout as in FuzzySearchResult.Data, but this reply carries
 * no companies.
 */
package com.pelrofen.tianshu.enterpriseinfo;

import com.pelrofen.tianshu.base.BaseJsonObj;
import com.pelrofen.tianshu.connection.BaseWebJsonObj;

import org.json.JSONException;
import org.json.JSONObject;

/** The popular search words and the hint shown in the search box. */
public class HotKeywordResult extends BaseWebJsonObj {
    private static final long serialVersionUID = 1L;

    public Data data;

    public static class Data extends BaseJsonObj {
        public String[] hotkeys;
        public String leadin;

        public Data(JSONObject json) {
            super(json);
        }
    }

    public HotKeywordResult(JSONObject json) {
        super(json);
    }

    public HotKeywordResult(String json) throws JSONException {
        super(json);
    }

    /**
     * Failure reply with only the code set, leaving data null.
     */
    public HotKeywordResult(int code) {
        super(code);
    }
}
