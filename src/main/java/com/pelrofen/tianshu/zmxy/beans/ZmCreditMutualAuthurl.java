package com.pelrofen.tianshu.zmxy.beans;

import org.json.JSONObject;

/** The page where the user authorises the credit query, and the task it belongs to. */
public class ZmCreditMutualAuthurl extends ZmCreditErrorCode {
    private static final long serialVersionUID = 1L;

    public String authurl;
    public String task_token;

    public ZmCreditMutualAuthurl(JSONObject jsonObject) {
        super(jsonObject);
    }

    public String getAuthurl() {
        return authurl;
    }

    public String getTask_token() {
        return task_token;
    }
}
