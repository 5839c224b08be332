package com.pelrofen.tianshu.imhttp.notification;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;

import org.json.JSONObject;

/** The user was added to or removed from the info-flow white list (status). */
public class InfoflowWhiteListChangeMsg extends BaseJsonObj {
    private static final long serialVersionUID = 1L;

    public int status;

    public InfoflowWhiteListChangeMsg(JSONObject json) {
        super(json);
    }
}
