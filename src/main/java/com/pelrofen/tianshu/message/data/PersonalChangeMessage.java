package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

/** The personal info changed (Type 49). */
public class PersonalChangeMessage extends BaseMessage {

    public PersonalChangeMessage(JSONObject jobj) {
        super(jobj);
    }
}
