package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

/** The rank status changed (Type 15). */
public class RankStatusMessage extends BaseMessage {

    public RankStatusMessage(JSONObject jobj) {
        super(jobj);
    }
}
