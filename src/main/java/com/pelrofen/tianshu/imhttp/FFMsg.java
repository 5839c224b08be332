package com.pelrofen.tianshu.imhttp;

import org.json.JSONObject;

/** A chat message as the IM server lists it: the message (JSON text) and when it was sent. */
public class FFMsg extends BaseJsonObj {
    private static final long serialVersionUID = 1L;

    public String msg;
    public long time;

    public FFMsg(JSONObject json) {
        super(json);
    }
}
