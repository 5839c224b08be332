package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

/** A plain text notice (Type 47) with an optional link (scheme_url) and payload. */
public class PlainTextMessage extends BaseMessage {
    public String title;
    public String content;
    public String scheme_url;
    public String payload;
    public int type;
    public long timestamp;
    public long sequence;

    public PlainTextMessage(JSONObject jobj) {
        super(jobj);
    }
}
