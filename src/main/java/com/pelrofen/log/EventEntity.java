/*
 * Holds one event: an id, a time string and a JSON value, set directly or built from a JSONObject
 * by BaseJsonObj.
 */
package com.pelrofen.log;

import android.text.TextUtils;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;

import org.json.JSONObject;

public class EventEntity extends BaseJsonObj {
    public String EVENT_ID;
    public String TIME;
    public JSONObject VALUE;

    @Override
    public boolean equals(Object o) {
        // TIME is ignored; VALUE must be non-null on both objects and EVENT_ID on o, or this
        // throws.
        return o != null && (o instanceof EventEntity) && ((EventEntity) o).EVENT_ID.equals(this.EVENT_ID) && TextUtils.equals(this.VALUE.toString(), ((EventEntity) o).VALUE.toString());
    }

    public EventEntity(JSONObject json) {
        super(json);
    }

    public EventEntity(String time, String eventId, JSONObject value) {
        super(null);
        this.EVENT_ID = eventId;
        this.TIME = time;
        this.VALUE = value;
    }
}
