package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

/** The number of tasks changed (Type 23). */
public class TaskNumMessage extends BaseMessage {

    public TaskNumMessage(JSONObject jobj) {
        super(jobj);
    }
}
