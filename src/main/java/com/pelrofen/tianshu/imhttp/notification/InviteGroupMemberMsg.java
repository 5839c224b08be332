package com.pelrofen.tianshu.imhttp.notification;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;
import com.pelrofen.tianshu.imhttp.group.GMember;

import org.json.JSONObject;

/** Members were invited to a group (notification 1): who invited whom (op 0: the user was invited). */
public class InviteGroupMemberMsg extends BaseJsonObj {
    private static final long serialVersionUID = 1L;

    public String gid;
    public String from_name;
    public int op;
    public GMember[] users;

    public InviteGroupMemberMsg(JSONObject json) {
        super(json);
    }
}
