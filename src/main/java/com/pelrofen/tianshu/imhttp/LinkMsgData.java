package com.pelrofen.tianshu.imhttp;

import org.json.JSONObject;

/** A link preview: ret 0 with the page title, summary and image (100: no preview, 101: not ready yet). */
public class LinkMsgData extends Stoken {
    private static final long serialVersionUID = 1L;

    public LinkMsg.Content data;

    public LinkMsgData(JSONObject json) {
        super(json);
    }
}
