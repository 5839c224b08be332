/*
 * Connections-changed notice without fields of its own; BaseMessage receives the JSON.
 */
package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

/** The connections changed (Type 40). */
public class ConnectionsNormalUpdateMessage extends BaseMessage {

    public ConnectionsNormalUpdateMessage(JSONObject jobj) {
        super(jobj);
    }
}
