package com.pelrofen.tianshu.imhttp.notification;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;

import org.json.JSONObject;

/** A general change of a group (opration tells which). */
public class GeneralNotify extends BaseJsonObj {
    private static final long serialVersionUID = 1L;

    public String gid;
    public int opration;

    public GeneralNotify(JSONObject json) {
        super(json);
    }
}
