package com.pelrofen.tianshu.imhttp.group;

import com.pelrofen.tianshu.imhttp.Stoken;

import org.json.JSONObject;

/** The reply of creating a group or inviting to it: the group id and the invitees who block the user. */
public class Gid extends Stoken {
    private static final long serialVersionUID = 1L;

    public String gid;
    public GMember[] blacks;

    public Gid(JSONObject json) {
        super(json);
    }
}
