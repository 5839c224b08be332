package com.pelrofen.tianshu.teamwork;

import com.pelrofen.tianshu.base.ApiContent;

import org.json.JSONObject;

/** The teams of the user, as the server lists them. */
public class TeamListInfo extends ApiContent {
    private static final long serialVersionUID = 1L;

    public JSONObject[] group_list;

    public TeamListInfo(JSONObject json) {
        super(json);
    }
}
