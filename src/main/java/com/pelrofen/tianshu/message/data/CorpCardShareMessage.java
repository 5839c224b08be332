package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

/** A company card was shared (Type 17). */
public class CorpCardShareMessage extends BaseMessage {

    public CorpCardShareMessage(JSONObject jobj) {
        super(jobj);
    }
}
