package com.pelrofen.tianshu.imhttp.notification;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;

import org.json.JSONObject;

/** A post of the user was reviewed: its state and the reviewer text. */
public class InfoFlowExmaineStatus extends BaseJsonObj {
    private static final long serialVersionUID = 1L;

    public String info_id;
    public int state;
    public String examine_text;

    public InfoFlowExmaineStatus(JSONObject json) {
        super(json);
    }
}
