package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

/** The personal e-card was updated (Type 50). */
public class PersonalEcardInfoUpdatedMessage extends BaseMessage {

    public PersonalEcardInfoUpdatedMessage(JSONObject jobj) {
        super(jobj);
    }
}
