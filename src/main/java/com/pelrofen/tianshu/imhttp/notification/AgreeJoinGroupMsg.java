/*
 * Holds a notice that the user was let into a group: the group's id and a name sent with it.
 */
package com.pelrofen.tianshu.imhttp.notification;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;

import org.json.JSONObject;

/** The group owner let the user in. */
public class AgreeJoinGroupMsg extends BaseJsonObj {
    private static final long serialVersionUID = 1L;

    public String gid;
    public String name;

    public AgreeJoinGroupMsg(JSONObject json) {
        super(json);
    }
}
