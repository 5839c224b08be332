package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

/** A folder of the user changed in the cloud (Type 3). */
public class SyncMessage extends BaseMessage {

    public SyncMessage(JSONObject jobj) {
        super(jobj);
    }
}
