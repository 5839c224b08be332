package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

/** The extra profile was updated (Type 38). */
public class ExtraProfileUpdatedMessge extends BaseMessage {

    public ExtraProfileUpdatedMessge(JSONObject jobj) {
        super(jobj);
    }
}
