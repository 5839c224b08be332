package com.pelrofen.tianshu.account;

import com.pelrofen.tianshu.base.ApiContent;
import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

/** Whether an account can be bound: ret 0 with data telling whether it already has cards (has_cs). */
public class AccountBindableData extends ApiContent {
    private static final long serialVersionUID = 1L;

    public Data data;

    public AccountBindableData(JSONObject jsonObject) {
        super(jsonObject);
    }

    public static class Data extends BaseJsonObj {
        private static final long serialVersionUID = 1L;

        public String has_cs;

        public Data(JSONObject jsonObject) {
            super(jsonObject);
        }
    }

    @Override
    public String toString() {
        return "AccountBindableData [ret=" + ret + ", has_cs=" + (data == null ? null : data.has_cs) + "]";
    }
}
