package com.pelrofen.tianshu.imhttp.notification;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;

import org.json.JSONObject;

/** A member left or was removed from a group. */
public class LeveGroupMsg extends BaseJsonObj {
    private static final long serialVersionUID = 1L;

    public String gid;
    public String uid;
    public String op_name;

    public LeveGroupMsg(JSONObject json) {
        super(json);
    }
}
