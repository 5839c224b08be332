package com.pelrofen.tianshu.account;

import com.pelrofen.tianshu.base.ApiContent;

import org.json.JSONObject;

/** The reply of a changed or replaced account binding: the new user id and its login. */
public class VerifyChangeBindData extends ApiContent {
    private static final long serialVersionUID = 1L;

    public String new_user_id;
    public String account;
    public String password;

    public VerifyChangeBindData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public String toString() {
        return "VerifyChangeBindData [ret=" + ret + ", err=" + err + ", new_user_id=" + new_user_id + "]";
    }
}
