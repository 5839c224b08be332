package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

/** The connections changed and are refreshed now (Type 41). */
public class ConnectionsInstantUpdateMessage extends BaseMessage {

    public ConnectionsInstantUpdateMessage(JSONObject jobj) {
        super(jobj);
    }
}
