/*
 * Carries a notice that a group changed kind; gid and type are assigned by no code here and rely
 * on BaseJsonObj.
 */
package com.pelrofen.tianshu.imhttp.notification;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;

import org.json.JSONObject;

/** A group changed kind (type). */
public class GroupUpgradeMsg extends BaseJsonObj {
    private static final long serialVersionUID = 1L;

    public String gid;
    public int type;

    public GroupUpgradeMsg(JSONObject json) {
        super(json);
    }
}
