package com.pelrofen.tianshu.imhttp;

import org.json.JSONObject;

/** The states of the user card exchanges. */
public class ExchangeStatusList extends Stoken {
    private static final long serialVersionUID = 1L;

    public ExchangeStatus[] data;

    public ExchangeStatusList(JSONObject json) {
        super(json);
    }
}
