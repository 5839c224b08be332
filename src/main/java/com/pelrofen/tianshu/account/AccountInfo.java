package com.pelrofen.tianshu.account;

import com.pelrofen.tianshu.base.ApiContent;

import org.json.JSONObject;

/** The reply of query_account_info: whether the account was just created. */
public class AccountInfo extends ApiContent {
    private static final long serialVersionUID = 1L;

    public int is_new_account;

    public AccountInfo(JSONObject jsonObject) {
        super(jsonObject);
    }

    public boolean isNewAccount() {
        return is_new_account == 1;
    }
}
