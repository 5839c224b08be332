package com.pelrofen.tianshu.imhttp;

import org.json.JSONObject;

/** The private message a chat message answers: its ids, text and when it was sent. */
public class PrivateMsgExtraInfo extends BaseJsonObj {
    private static final long serialVersionUID = 1L;

    public String msg_id;
    public String msg_group_id;
    public String snd_content;
    public long upload_time;

    public PrivateMsgExtraInfo(JSONObject json) {
        super(json);
    }
}
