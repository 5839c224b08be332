package com.pelrofen.camcard.data;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

/** The server's answer to the paid-app check: data.is_cost_app is 1 for a paid install. */
public class PayAppInfo extends BaseJsonObj {
    public Data data;

    public PayAppInfo(JSONObject obj) {
        super(obj);
    }

    public Data getData() {
        return data;
    }

    public static class Data extends BaseJsonObj {
        public int is_cost_app;

        public Data(JSONObject obj) {
            super(obj);
        }

        public int getIs_cost_app() {
            return is_cost_app;
        }
    }
}
