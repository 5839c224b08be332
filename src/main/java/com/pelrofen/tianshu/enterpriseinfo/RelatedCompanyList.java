package com.pelrofen.tianshu.enterpriseinfo;

import com.pelrofen.tianshu.imhttp.Stoken;

import org.json.JSONObject;

/** The companies found for a list of company names. */
public class RelatedCompanyList extends Stoken {
    private static final long serialVersionUID = 1L;

    public SimpleCompanyInfo[] data;

    public RelatedCompanyList(JSONObject json) {
        super(json);
    }
}
