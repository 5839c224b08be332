package com.pelrofen.tianshu.infoflow;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;
import com.pelrofen.tianshu.imhttp.Stoken;

import org.json.JSONObject;

/** The users whose posts the user does not want to see, by user id. */
public class NotToSeeInfoUserList extends Stoken {
    private static final long serialVersionUID = 1L;

    public String[] data;

    public NotToSeeInfoUserList(JSONObject json) {
        super(json);
    }

    /** A failed request with that ret. */
    public NotToSeeInfoUserList(int ret, String stoken, long time) {
        super(ret, stoken, time);
    }
}
