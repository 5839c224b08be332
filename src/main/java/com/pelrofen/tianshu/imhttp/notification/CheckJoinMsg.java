package com.pelrofen.tianshu.imhttp.notification;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;

import org.json.JSONObject;

/** The answer to the user asking to join a group. */
public class CheckJoinMsg extends BaseJsonObj {
    private static final long serialVersionUID = 1L;

    public String gid;
    public String gname;
    public String name;
    public String from_name;
    public String msg;
    public String group_pic_tag;
    public int op;

    public CheckJoinMsg(JSONObject json) {
        super(json);
    }
}
