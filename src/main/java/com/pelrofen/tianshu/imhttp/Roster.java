package com.pelrofen.tianshu.imhttp;

import org.json.JSONObject;

/** The user friend list as the server keeps it. */
public class Roster extends Stoken {
    private static final long serialVersionUID = 1L;

    public Buddy[] data;

    public Roster(JSONObject json) {
        super(json);
    }
}
