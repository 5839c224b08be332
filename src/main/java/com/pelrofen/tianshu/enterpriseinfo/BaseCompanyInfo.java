package com.pelrofen.tianshu.enterpriseinfo;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

/** A company as search lists show it: its id and name. */
public class BaseCompanyInfo extends BaseJsonObj {
    private static final long serialVersionUID = 1L;

    public String id;
    public String name;

    public BaseCompanyInfo(JSONObject json) {
        super(json);
    }

    public String getName() {
        return name;
    }
}
