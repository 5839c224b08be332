package com.pelrofen.tianshu.imhttp;

import org.json.JSONObject;

/** The reply of sending to someone not registered. */
public class UnregMsgResult extends Stoken {
    private static final long serialVersionUID = 1L;


    public UnregMsgResult(JSONObject json) {
        super(json);
    }
}
