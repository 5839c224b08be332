package com.pelrofen.camcard.data;

import com.pelrofen.jcard.NameData;
import com.pelrofen.tianshu.base.ApiContent;
import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

/**
 * The user's bosses and secretaries (reply of request 4214, also cached as JSON). Both getters
 * return null when the reply holds no data.
 */
public class BossAndSecInfo extends ApiContent {

    public Data data;

    public BossAndSecInfo(JSONObject obj) {
        super(obj);
    }

    public Content[] getBosses() {
        return data == null ? null : data.bosses;
    }

    public Content[] getSecretarys() {
        return data == null ? null : data.secretarys;
    }

    public static class Data extends BaseJsonObj {
        public Content[] bosses;
        public Content[] secretarys;

        public Data(JSONObject obj) {
            super(obj);
        }
    }

    /** One boss or secretary. */
    public static class Content extends BaseJsonObj {
        public String user_id;
        public NameData[] name;
        public String account;
        public String largeavatar;

        public Content(JSONObject obj) {
            super(obj);
        }
    }
}
