package com.pelrofen.tianshu.message;

import org.json.JSONObject;

/** The answer of the message service to a request: error__code and error__msg. */
public class MsgAck extends BaseJsonMsg {
    private static final long serialVersionUID = 1L;

    public MsgAck(JSONObject jobj) {
        super(jobj);
    }

    @Override
    public String toString() {
        return "MsgAck [" + super.toString() + "]";
    }
}
