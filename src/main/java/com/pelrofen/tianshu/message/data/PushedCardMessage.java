package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

/** A card to update was pushed (Type 12). */
public class PushedCardMessage extends BaseMessage {

    public PushedCardMessage(JSONObject jobj) {
        super(jobj);
    }
}
