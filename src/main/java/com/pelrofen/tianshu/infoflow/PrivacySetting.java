package com.pelrofen.tianshu.infoflow;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;
import com.pelrofen.tianshu.imhttp.Stoken;

import org.json.JSONObject;

/** The user privacy choices as the server keeps them (null: not set), and when they were last set. */
public class PrivacySetting extends Stoken {
    private static final long serialVersionUID = 1L;

    public String is_public;
    public String have_my_card;
    public String receive_msg_flag;
    public String in_companylist_flag;
    public String recommend_permission;
    public String system_recommend;
    public String card_update_flag;
    public long client_time;

    public PrivacySetting(JSONObject json) {
        super(json);
    }

    /** A failed request with that ret. */
    public PrivacySetting(int ret, String stoken, long time) {
        super(ret, stoken, time);
    }
}
