/*
 * Carries a notice that members joined a group: sender, group, message text, op, time and the
 * joining members as GMember entries; no code here assigns any field, so values depend on
 * BaseJsonObj.
 */
package com.pelrofen.tianshu.imhttp.notification;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;
import com.pelrofen.tianshu.imhttp.group.GMember;

import org.json.JSONObject;

/** Members joined a group. */
public class JoinGroupMsg extends BaseJsonObj {
    private static final long serialVersionUID = 1L;

    public String gid;
    public String gname;
    public String from_uid;
    public String from_name;
    public String name;
    public String msg;
    public int op;
    public long time;
    public GMember[] users;

    public JoinGroupMsg(JSONObject json) {
        super(json);
    }
}
