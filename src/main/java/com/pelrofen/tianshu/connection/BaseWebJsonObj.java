package com.pelrofen.tianshu.connection;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reply of the web services: code is 0 on success (30005: the token expired; -1000: the reply
 * could not be read), message tells why otherwise, key is the request's key.
 */
public class BaseWebJsonObj extends BaseJsonObj {
    private static final long serialVersionUID = 1L;

    public static final int CODE_OK = 0;
    public static final int CODE_TOKEN_EXPIRED = 30005;
    public static final int CODE_UNREADABLE = -1000;

    public int code;
    public String message;
    public String key;

    public BaseWebJsonObj(JSONObject json) {
        super(json);
    }

    public BaseWebJsonObj(String json) throws JSONException {
        this(new JSONObject(json));
    }

    /** A reply that stands for a failure: only its code. */
    public BaseWebJsonObj(int code) {
        super((JSONObject) null);
        this.code = code;
    }

    public boolean isOk() {
        return code == CODE_OK;
    }

    @Override
    public String toString() {
        return "BaseWebJsonObj [code=" + code + ", message=" + message + "]";
    }
}
