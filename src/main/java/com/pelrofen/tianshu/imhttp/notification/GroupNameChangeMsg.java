/*
 * Carries a notice that a group was renamed: group id, group name and a name; the fields are
 * assigned only through the BaseJsonObj constructor.
 */
package com.pelrofen.tianshu.imhttp.notification;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;

import org.json.JSONObject;

/** A group was renamed. */
public class GroupNameChangeMsg extends BaseJsonObj {
    private static final long serialVersionUID = 1L;

    public String gid;
    public String gname;
    public String name;

    public GroupNameChangeMsg(JSONObject json) {
        super(json);
    }
}
