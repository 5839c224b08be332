package com.pelrofen.camcard.data;

import com.pelrofen.tianshu.base.ApiContent;

import org.json.JSONObject;

/** The reply of get_relevant_popular_industry: the popular industries relevant to the user. */
public class MyReleventIndustry extends ApiContent {

    /** The codes of the relevant industries. */
    public String[] industry_code;

    public MyReleventIndustry(JSONObject jsonObject) {
        super(jsonObject);
    }
}
