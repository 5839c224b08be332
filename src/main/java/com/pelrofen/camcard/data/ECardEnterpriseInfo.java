package com.pelrofen.camcard.data;

import com.pelrofen.tianshu.base.ApiContent;
import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

/** A company's enterprise record (reply of request 4207): auth_status 1 is a verified company. */
public class ECardEnterpriseInfo extends ApiContent {

    public String company_id;
    public Data data;

    public ECardEnterpriseInfo(JSONObject obj) {
        super(obj);
    }

    public static class Data extends BaseJsonObj {
        public int auth_status;

        public Data(JSONObject obj) {
            super(obj);
        }
    }
}
