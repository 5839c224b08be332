package com.pelrofen.tianshu.teamwork;

import com.pelrofen.tianshu.base.ApiContent;

import org.json.JSONObject;

/** A page of the cards of a team. */
public class TeamCardsInfo extends ApiContent {
    private static final long serialVersionUID = 1L;

    public JSONObject[] vcf_list;

    public TeamCardsInfo(JSONObject json) {
        super(json);
    }
}
