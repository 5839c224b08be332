package com.pelrofen.tianshu.imhttp;

import org.json.JSONObject;

/** The users the user has blocked, with when each changed. */
public class BlackList extends Stoken {
    private static final long serialVersionUID = 1L;

    public BlackBuddy[] data;

    public BlackList(JSONObject json) {
        super(json);
    }
}
