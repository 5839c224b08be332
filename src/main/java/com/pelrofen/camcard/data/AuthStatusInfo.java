package com.pelrofen.camcard.data;

import com.pelrofen.tianshu.base.ApiContent;

import org.json.JSONObject;

/** The user's company-verification state (reply of request 4212): status 0 offers url. */
public class AuthStatusInfo extends ApiContent {

    public int status;
    public String url;

    public AuthStatusInfo(JSONObject obj) {
        super(obj);
    }
}
