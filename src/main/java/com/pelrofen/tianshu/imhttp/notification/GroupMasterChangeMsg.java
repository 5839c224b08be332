/*
 * Carries a notice that a group changed owner: group id, a name, and the new owner's id and name;
 * no code here assigns them, so values come through BaseJsonObj.
 */
package com.pelrofen.tianshu.imhttp.notification;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;

import org.json.JSONObject;

/** A group has a new owner. */
public class GroupMasterChangeMsg extends BaseJsonObj {
    private static final long serialVersionUID = 1L;

    public String gid;
    public String name;
    public String to_uid;
    public String to_name;

    public GroupMasterChangeMsg(JSONObject json) {
        super(json);
    }
}
