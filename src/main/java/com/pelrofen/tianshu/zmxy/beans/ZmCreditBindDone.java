package com.pelrofen.tianshu.zmxy.beans;

import org.json.JSONObject;

/** The reply once the user has authorised: the credit score and whether it may be shown. */
public class ZmCreditBindDone extends ZmCreditErrorCode {
    private static final long serialVersionUID = 1L;

    public boolean score_valid;
    public String score;

    public ZmCreditBindDone(JSONObject jsonObject) {
        super(jsonObject);
    }

    public boolean isScore_valid() {
        return score_valid;
    }

    public String getScore() {
        return score;
    }
}
