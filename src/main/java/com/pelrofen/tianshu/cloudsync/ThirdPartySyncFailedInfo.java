package com.pelrofen.tianshu.cloudsync;

import com.pelrofen.tianshu.base.ApiContent;
import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

/**
 * One page of the cards that a third-party sync (e.g. Salesforce) could not export:
 * {"ret":0,"data":[{"export_id":"..","name":"..","error_type":5,"error_msg":".."}]}.
 */
public class ThirdPartySyncFailedInfo extends ApiContent {
    private static final long serialVersionUID = 1L;

    public FailedInfo[] data;

    public ThirdPartySyncFailedInfo(JSONObject jsonObject) {
        super(jsonObject);
    }

    /** A card that failed: its export id, its name and why (error_type 5 carries error_msg). */
    public static class FailedInfo extends BaseJsonObj {
        private static final long serialVersionUID = 1L;

        public String export_id;
        public String name;
        public int error_type;
        public String error_msg;

        public FailedInfo(JSONObject jsonObject) {
            super(jsonObject);
        }
    }
}
