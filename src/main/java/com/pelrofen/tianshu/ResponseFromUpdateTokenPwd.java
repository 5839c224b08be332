package com.pelrofen.tianshu;

import com.pelrofen.tianshu.base.ApiContent;

import org.json.JSONObject;

/** The reply of a login by token password: the new login token and its lifetime. */
public class ResponseFromUpdateTokenPwd extends ApiContent {
    private static final long serialVersionUID = 1L;

    public String login_token;
    public int expiry_time;

    public ResponseFromUpdateTokenPwd(JSONObject jsonObject) {
        super(jsonObject);
    }
}
