package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

/** The multimedia info of a card changed (Type 24). */
public class MultimediaInfoUpdateMessage extends BaseMessage {

    public MultimediaInfoUpdateMessage(JSONObject jobj) {
        super(jobj);
    }
}
