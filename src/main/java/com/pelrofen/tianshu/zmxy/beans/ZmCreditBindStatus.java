package com.pelrofen.tianshu.zmxy.beans;

import org.json.JSONObject;

/** Whether the user has authorised the credit query, and the score when it is valid. */
public class ZmCreditBindStatus extends ZmCreditBindDone {
    private static final long serialVersionUID = 1L;

    public boolean authorized;

    public ZmCreditBindStatus(JSONObject jsonObject) {
        super(jsonObject);
    }

    public boolean isAuthorized() {
        return authorized;
    }
}
