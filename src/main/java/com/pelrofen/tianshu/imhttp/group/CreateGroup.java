package com.pelrofen.tianshu.imhttp.group;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;

import org.json.JSONObject;

/** A group to create: its name, members, and for a public group its profile and join rule. */
public class CreateGroup extends BaseJsonObj {
    private static final long serialVersionUID = 1L;

    public String gname;
    public GMember[] gmember;
    public int is_public;
    public int join_check;
    public String industry;
    public String region;
    public String introduce;

    public CreateGroup(JSONObject json) {
        super(json);
    }
}
