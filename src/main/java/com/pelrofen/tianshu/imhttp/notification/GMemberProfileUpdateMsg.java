package com.pelrofen.tianshu.imhttp.notification;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;

import org.json.JSONObject;

/** A member of a group changed their profile. */
public class GMemberProfileUpdateMsg extends BaseJsonObj {
    private static final long serialVersionUID = 1L;

    public String gid;

    public GMemberProfileUpdateMsg(JSONObject json) {
        super(json);
    }
}
