package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

/** A task changed status (Type 22). */
public class TaskStatusChangeMessage extends BaseMessage {

    public TaskStatusChangeMessage(JSONObject jobj) {
        super(jobj);
    }
}
