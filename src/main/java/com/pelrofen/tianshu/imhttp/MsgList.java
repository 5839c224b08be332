package com.pelrofen.tianshu.imhttp;

import org.json.JSONObject;

/** The chat messages since a time. */
public class MsgList extends Stoken {
    private static final long serialVersionUID = 1L;

    public FFMsg[] data;

    public MsgList(JSONObject json) {
        super(json);
    }
}
