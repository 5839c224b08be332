package com.pelrofen.tianshu.imhttp;

import org.json.JSONObject;

/** A private message shown in the chat it started (type 0, text only). */
public class PrivateChatMsg extends AbstractMessge {
    private static final long serialVersionUID = 1L;

    public TextMsg.Content content;

    public PrivateChatMsg(JSONObject json) {
        super(json);
    }

    public PrivateChatMsg(String text) {
        super(TextMsg.TYPE, 0, null, 0, null, 0, null);
        content = new TextMsg.Content(text, "0");
    }

    public TextMsg.Content getContent() {
        return content;
    }
}
