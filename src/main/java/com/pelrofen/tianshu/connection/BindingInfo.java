/*
 * Holds the reply listing the third-party services and whether the user is bound to each. Every
 * entry is a MainData whose bind flag is 1 when bound and 0 when not.
 */
package com.pelrofen.tianshu.connection;

import com.pelrofen.tianshu.base.ApiContent;
import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

/**
 * The reply of query_binding_status: which third-party services the user is bound to,
 * {"ret":0,"data":[{"third":"Salesforce","bind":1}]} (bind 1 bound, 0 not).
 */
public class BindingInfo extends ApiContent {
    private static final long serialVersionUID = 1L;

    public MainData[] data;

    public BindingInfo(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Returns the same array the field holds, not a copy, so changes made through it show in this
     * object.
     */
    public MainData[] getData() {
        return data;
    }

    public static class MainData extends BaseJsonObj {
        private static final long serialVersionUID = 1L;

        public String third;
        public int bind;

        public MainData(JSONObject jsonObject) {
            super(jsonObject);
        }

        public String getThird() {
            return third;
        }

        public int getBind() {
            return bind;
        }
    }
}
