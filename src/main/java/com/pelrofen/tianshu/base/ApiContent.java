package com.pelrofen.tianshu.base;

import org.json.JSONObject;

/** A reply of the cloud API: ret is 0 on success, err tells the failure. */
public class ApiContent extends BaseJsonObj {
    private static final long serialVersionUID = 1L;

    public int ret;
    public String err;

    public ApiContent(JSONObject obj) {
        super(obj);
    }

    /** The server did what was asked (ret 0). */
    public boolean isSuccess() {
        return ret == 0;
    }

    /** Null or "" counts as empty. */
    protected boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
