package com.pelrofen.tianshu.imhttp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chat message as the IM server lists it: the message (an object, or its JSON text) and when it
 * was sent. msg stays null when the body cannot be read.
 */
public class FFMsg extends BaseJsonObj {
    private static final long serialVersionUID = 1L;

    public AbstractMessge msg;
    public long time;

    public FFMsg(JSONObject json) {
        super(json);
        Object body = json == null ? null : json.opt("msg");
        try {
            if (body instanceof JSONObject) {
                msg = AbstractMessge.parseInternal((JSONObject) body);
            } else if (body instanceof String) {
                msg = AbstractMessge.parseInternal(new JSONObject((String) body));
            }
        } catch (JSONException e) {
            msg = null;
        }
    }
}
