/*
 * Holds the warm-tip texts that the Stoken and BaseJsonObj constructors read from a JSON response.
 * The getters hide the data wrapper, so an absent data object yields null for every text.
 */
package com.pelrofen.camcard.infoflow.entity;

import com.pelrofen.tianshu.base.BaseJsonObj;
import com.pelrofen.tianshu.imhttp.Stoken;

import org.json.JSONObject;

/**
 * The texts of the info flow's warm tip page (request 5222): for users, purchases and cooperation
 * each a number, a description and a hint.
 */
public class WarmTipsTextInfo extends Stoken {
    private static final long serialVersionUID = 1L;

    /**
     * Stays null after the int constructor, because only super(ret, null, 0) runs there.
     */
    public Data data;

    public WarmTipsTextInfo(JSONObject json) {
        super(json);
    }

    /** A failed request with that ret. */
    public WarmTipsTextInfo(int ret) {
        super(ret, null, 0);
    }

    /**
     * Each getter checks data for null on its own, so the caller must expect null for any single
     * text, not only for the whole response.
     */
    public String getUserNum() { return data == null ? null : data.user_num; }
    public String getUserDesc() { return data == null ? null : data.user_desc; }
    public String getUserHint() { return data == null ? null : data.user_hint; }
    public String getPurcNum() { return data == null ? null : data.purc_num; }
    public String getPurcDesc() { return data == null ? null : data.purc_desc; }
    public String getPurcHint() { return data == null ? null : data.purc_hint; }
    public String getCoopNum() { return data == null ? null : data.coop_num; }
    public String getCoopDesc() { return data == null ? null : data.coop_desc; }
    public String getCoopHint() { return data == null ? null : data.coop_hint; }

    public static class Data extends BaseJsonObj {
        private static final long serialVersionUID = 1L;

        public String user_num;
        public String user_desc;
        public String user_hint;
        public String purc_num;
        public String purc_desc;
        public String purc_hint;
        public String coop_num;
        public String coop_desc;
        public String coop_hint;

        public Data(JSONObject json) {
            super(json);
        }
    }
}
