package com.pelrofen.tianshu.enterpriseinfo;

import com.pelrofen.tianshu.base.ApiContent;
import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

/** The industries most searched: {"ret":0,"data":[{"name":"..","hotnumber":"1.2k"}]}. */
public class HotIndustryList extends ApiContent {
    private static final long serialVersionUID = 1L;

    public Data[] data;

    public HotIndustryList(JSONObject jsonObject) {
        super(jsonObject);
    }

    /** One industry and how often it was searched, as the text shown beside it. */
    public static class Data extends BaseJsonObj {
        private static final long serialVersionUID = 1L;

        public String name;
        public String hotnumber;

        public Data(JSONObject jsonObject) {
            super(jsonObject);
        }
    }
}
