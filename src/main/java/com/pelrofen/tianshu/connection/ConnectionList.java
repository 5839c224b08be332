/*
 * Wraps the web-service reply listing recommended connections. The code constructor builds a
 * failure reply whose data stays null, so check isOk or the code first.
 */
package com.pelrofen.tianshu.connection;

import org.json.JSONException;
import org.json.JSONObject;

/** The recommended connections. */
public class ConnectionList extends BaseWebJsonObj {
    private static final long serialVersionUID = 1L;

    public ConnectionItem[] data;

    public ConnectionList(JSONObject json) {
        super(json);
    }

    public ConnectionList(String json) throws JSONException {
        super(json);
    }

    public ConnectionList(int code) {
        super(code);
    }

    public int getCode() {
        return code;
    }
}
