package com.pelrofen.tianshu.teamwork;

import com.pelrofen.tianshu.base.ApiContent;

import org.json.JSONObject;

/** The members of a team, their count and how many more may be invited. */
public class TeamInfoResult extends ApiContent {
    private static final long serialVersionUID = 1L;

    public String total;
    public String available_invite_num;
    public JSONObject[] member_list;

    public TeamInfoResult(JSONObject json) {
        super(json);
    }
}
