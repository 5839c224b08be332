package com.pelrofen.tianshu.infoflow;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;
import com.pelrofen.tianshu.imhttp.Stoken;

import org.json.JSONObject;

/** The user privacy choices as the server keeps them, and when they were last set. */
public class PrivacySetting extends Stoken {
    private static final long serialVersionUID = 1L;

    public int is_public;
    public int have_my_card;
    public int receive_msg_flag;
    public int in_companylist_flag;
    public int recommend_permission;
    public int system_recommend;
    public int card_update_flag;
    public long client_time;

    public PrivacySetting(JSONObject json) {
        super(json);
    }

    /** A failed request with that ret. */
    public PrivacySetting(int ret, String stoken, long time) {
        super(ret, stoken, time);
    }
}
