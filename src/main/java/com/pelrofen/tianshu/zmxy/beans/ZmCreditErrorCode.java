package com.pelrofen.tianshu.zmxy.beans;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

/** A reply of the credit service: ret is 0 on success or one of the codes below. */
public class ZmCreditErrorCode extends BaseJsonObj {
    private static final long serialVersionUID = 1L;

    public static final int UER_AUTHORIZED = 1;
    public static final int UER_UNAUTHORIZED = 2;
    public static final int AUTHORIZED_ERROR = 3;
    public static final int ZMCREDIT_SCORE_REJECT_TEMPORARY = 4;
    public static final int PARAMS_ERROR = 5;
    public static final int SERVER_ERROR = 6;

    public int ret;

    public ZmCreditErrorCode(JSONObject jsonObject) {
        super(jsonObject);
    }

    public int getRet() {
        return ret;
    }

    public boolean isReturnOK() {
        return ret == 0;
    }
}
