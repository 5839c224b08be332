package com.pelrofen.tianshu.imhttp.notification;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;

import org.json.JSONObject;

/** Posts of the info flow changed (op) at version and publish time. */
public class InfoFlowChanged extends BaseJsonObj {
    private static final long serialVersionUID = 1L;

    public int op;
    public String version;
    public long time_publish;

    public InfoFlowChanged(JSONObject json) {
        super(json);
    }
}
