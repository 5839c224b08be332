package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

/** The server asks for the log (Type 42). */
public class UploadLogMessage extends BaseMessage {

    public UploadLogMessage(JSONObject jobj) {
        super(jobj);
    }
}
