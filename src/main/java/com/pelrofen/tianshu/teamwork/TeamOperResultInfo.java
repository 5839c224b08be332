package com.pelrofen.tianshu.teamwork;

import com.pelrofen.tianshu.base.ApiContent;

import org.json.JSONObject;

/** The reply of an operation on a team (ret 0: done). */
public class TeamOperResultInfo extends ApiContent {
    private static final long serialVersionUID = 1L;

    public TeamOperResultInfo(JSONObject json) {
        super(json);
    }
}
