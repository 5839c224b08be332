package com.pelrofen.tianshu.message;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

/**
 * One message as the message channel delivers it: its id and sequence number, when it was sent
 * (seconds), the peer, when the user and this client read it, and the message itself (content).
 */
public class MsgChannelMsg extends BaseJsonObj {
    private static final long serialVersionUID = 1L;

    public String msgid;
    public int seq_num;
    public long time;
    public String peeruserid;
    public long user_read_time;
    public long client_read_time;
    public String content;

    public MsgChannelMsg(JSONObject jsonObject) {
        super(jsonObject);
    }
}
