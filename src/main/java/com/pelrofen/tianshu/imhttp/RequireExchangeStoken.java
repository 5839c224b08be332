package com.pelrofen.tianshu.imhttp;

import org.json.JSONObject;

/** The reply of asking to exchange cards: the relation it created, the daily limit, how the other side is told. */
public class RequireExchangeStoken extends Stoken {
    private static final long serialVersionUID = 1L;

    public int limit;
    public int relation;
    public int notify_type;

    public RequireExchangeStoken(JSONObject json) {
        super(json);
    }
}
