package com.pelrofen.tianshu.account;

import org.json.JSONObject;

/** The reply of the first binding of a third-party login to an account. */
public class FirstBindVerifyBindData extends VerifyChangeBindData {
    private static final long serialVersionUID = 1L;

    public String account_type;

    public FirstBindVerifyBindData(JSONObject jsonObject) {
        super(jsonObject);
    }
}
