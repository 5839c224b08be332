package com.pelrofen.tianshu.cloudsync;

import com.pelrofen.tianshu.base.ApiContent;
import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

/**
 * The reply to an export: ret 0 with data.exceed_num the cards over the quota (0 when all were
 * taken), 2203 when the quota is used up, 2204 when the service refuses the export.
 */
public class SalesForceExportInfo extends ApiContent {
    private static final long serialVersionUID = 1L;

    public Data data;

    public SalesForceExportInfo(JSONObject jsonObject) {
        super(jsonObject);
    }

    public static class Data extends BaseJsonObj {
        private static final long serialVersionUID = 1L;

        public int exceed_num;

        public Data(JSONObject jsonObject) {
            super(jsonObject);
        }
    }
}
