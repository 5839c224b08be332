package com.pelrofen.tianshu.message;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

/** The id of a message that a request names. */
public class MsgId extends BaseJsonObj {
    private static final long serialVersionUID = 1L;

    public String msgid;

    public MsgId(JSONObject jobj) {
        super(jobj);
    }

    public MsgId(String msgid) {
        super((JSONObject) null);
        this.msgid = msgid;
    }
}
