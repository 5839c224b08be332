package com.pelrofen.tianshu.imhttp.notification;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;

import org.json.JSONObject;

/** A post was liked or unliked (op) and its count. */
public class InfoLikeStatus extends BaseJsonObj {
    private static final long serialVersionUID = 1L;

    public String info_id;
    public int op;
    public int reliable_num;

    public InfoLikeStatus(JSONObject json) {
        super(json);
    }
}
