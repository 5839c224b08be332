package com.pelrofen.camcard.message.entity;

import com.pelrofen.tianshu.message.data.BaseMessage;

import org.json.JSONObject;

/** One message of the DPS channel: its id, time, read time and the message its content holds. */
public class DpsChannelMessageEntity {
    public String msgid;
    public long time;
    /** When the user read the message, 0 while unread. */
    public long user_read_time;
    public BaseMessage msg;

    public DpsChannelMessageEntity(JSONObject json) {
        msgid = json.optString("msgid");
        time = json.optLong("time");
        user_read_time = json.optLong("user_read_time");
        msg = BaseMessage.parse(json.optString("content"));
    }
}
