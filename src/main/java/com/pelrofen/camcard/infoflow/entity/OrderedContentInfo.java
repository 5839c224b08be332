package com.pelrofen.camcard.infoflow.entity;

import com.pelrofen.tianshu.base.BaseJsonObj;
import com.pelrofen.tianshu.imhttp.Stoken;

import org.json.JSONObject;

/**
 * The user's ordered info flow content (request 5220): the industry, the keys ordered and how many
 * keys may be ordered (0: no limit given).
 */
public class OrderedContentInfo extends Stoken {
    private static final long serialVersionUID = 1L;

    public Data data;

    public OrderedContentInfo(JSONObject json) {
        super(json);
    }

    /** A failed request with that ret. */
    public OrderedContentInfo(int ret) {
        super(ret, null, 0);
    }

    public String getIndustryId() {
        return data == null ? null : data.industry_id;
    }

    public int getKeyLimit() {
        return data == null ? 0 : data.key_limit;
    }

    public OrderedItem[] getKeys() {
        return data == null ? null : data.keys;
    }

    public static class Data extends BaseJsonObj {
        private static final long serialVersionUID = 1L;

        public String industry_id;
        public int key_limit;
        public OrderedItem[] keys;

        public Data(JSONObject json) {
            super(json);
        }
    }
}
