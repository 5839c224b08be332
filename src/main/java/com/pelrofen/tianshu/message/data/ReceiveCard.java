package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

/** A card was received (Type 4). */
public class ReceiveCard extends BaseMessage {

    public ReceiveCard(JSONObject jobj) {
        super(jobj);
    }
}
