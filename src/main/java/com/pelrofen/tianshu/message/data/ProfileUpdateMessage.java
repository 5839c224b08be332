package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

/** The user profile changed (Type 9). */
public class ProfileUpdateMessage extends BaseMessage {

    public ProfileUpdateMessage(JSONObject jobj) {
        super(jobj);
    }
}
