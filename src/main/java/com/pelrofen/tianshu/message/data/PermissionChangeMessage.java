package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

/** A company permission changed (Type 20). */
public class PermissionChangeMessage extends BaseMessage {

    public PermissionChangeMessage(JSONObject jobj) {
        super(jobj);
    }
}
