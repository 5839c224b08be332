/*
 * Credit-score result bean: the superclass is built from the JSON object, the name and score
 * fields are public with getters, and isReturnOK reports success only when the inherited getRet()
 * gives 0.
 */
package com.pelrofen.tianshu.zmxy.beans;

import org.json.JSONObject;

public class ZmCreditScore extends ZmCreditErrorCode {
    private static final long serialVersionUID = -4130382273910649492L;
    /**
     * 真实姓名
     */
    public String name;
    public String score;

    public ZmCreditScore(JSONObject jsonObject) {
        super(jsonObject);
    }

    public String getRealName() {
        return name;
    }

    public String getScore() {
        return score;
    }

    public boolean isReturnOK() {
        return getRet() == 0;
    }

    public void setScore(String score) {
        this.score = score;
    }

    /**
     * Returns the same constant as serialVersionUID, so the two must be changed together.
     */
    public static long getSerialVersionUID() {
        return -4130382273910649492L;
    }
}
