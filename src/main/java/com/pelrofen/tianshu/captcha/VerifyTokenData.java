package com.pelrofen.tianshu.captcha;

import com.pelrofen.tianshu.base.ApiContent;

import org.json.JSONObject;

/** The reply of a login by verification token: the user it signed in. */
public class VerifyTokenData extends ApiContent {
    private static final long serialVersionUID = 1L;

    public String user_id;

    public VerifyTokenData(JSONObject jsonObject) {
        super(jsonObject);
    }
}
