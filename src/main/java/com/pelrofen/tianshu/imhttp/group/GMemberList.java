package com.pelrofen.tianshu.imhttp.group;

import com.pelrofen.tianshu.imhttp.Stoken;

import org.json.JSONObject;

/** The members of a group as the sync returns them. */
public class GMemberList extends Stoken {
    private static final long serialVersionUID = 1L;

    public SyncedGMember[] data;

    public GMemberList(JSONObject json) {
        super(json);
    }
}
