/*
 * Holds a request to join a group the user owns: which group, who is asking and their card
 * details, the message they wrote, and the op and need_send_em codes.
 */
package com.pelrofen.tianshu.imhttp.notification;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;

import org.json.JSONObject;

/** Someone asks to join a group the user owns. */
public class ApplyForGroupMsg extends BaseJsonObj {
    private static final long serialVersionUID = 1L;

    public String gid;
    public String gname;
    public String uid;
    public String name;
    public String from_name;
    public String company;
    public String position;
    public String msg;
    public String profile_key;
    public int op;
    public int need_send_em;

    public ApplyForGroupMsg(JSONObject json) {
        super(json);
    }
}
