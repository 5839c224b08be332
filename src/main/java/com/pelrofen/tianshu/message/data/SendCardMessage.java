package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

/** A card was sent (Type 5). */
public class SendCardMessage extends BaseMessage {

    public SendCardMessage(JSONObject jobj) {
        super(jobj);
    }
}
