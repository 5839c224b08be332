package com.pelrofen.camcard.message.entity;

import org.json.JSONArray;
import org.json.JSONObject;

/** The DPS channel's answer: its code (-1 when there is none), text and the messages it holds. */
public class TempMsgJson {
    public int ret = -1;
    public String msg;
    public DpsChannelMessageEntity[] data;

    public TempMsgJson(JSONObject json) {
        if (json == null) {
            return;
        }
        ret = json.optInt("ret", -1);
        msg = json.optString("msg");
        JSONArray array = json.optJSONArray("data");
        if (array != null) {
            data = new DpsChannelMessageEntity[array.length()];
            for (int i = 0; i < data.length; i++) {
                JSONObject item = array.optJSONObject(i);
                data[i] = item == null ? null : new DpsChannelMessageEntity(item);
            }
        }
    }
}
