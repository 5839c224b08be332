/*
 * Abstract base for JSON-backed replies that carry an error code and message. The code defaults to
 * 0, which is the only value isValid accepts.
 */
package com.pelrofen.tianshu.message;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

public abstract class BaseJsonMsg extends BaseJsonObj {

    public int error__code = 0;
    public String error__msg;

    public BaseJsonMsg(JSONObject jsonObj) {
        super(jsonObj);

    }

    /**
     * Builds an object with no source JSON, leaving the error code at 0.
     */
    public BaseJsonMsg() {
        super((JSONObject) null);

    }

    public int getError__code() {
        return error__code;
    }

    public String getError__msg() {
        return error__msg;
    }

    /**
     * The result depends only on the code; a message alone does not make the reply invalid.
     */
    public boolean isValid() {
        if (this.error__code == 0) {
            return true;
        } else {
            return false;
        }
    }

    public String toString() {
        StringBuilder res = new StringBuilder();
        res.append("BaseJsonMsg [error__code=").append(error__code).append(", error__msg=").append(error__msg)
                .append("]");
        return res.toString();
    }

}
