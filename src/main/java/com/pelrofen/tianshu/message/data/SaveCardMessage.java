package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

/** A sent card was saved by its receiver (Type 6). */
public class SaveCardMessage extends BaseMessage {

    public SaveCardMessage(JSONObject jobj) {
        super(jobj);
    }
}
