/*
 * Holds the reply carrying the discovery navigation bar and its change timestamp. The bar arrives
 * as a string, so whoever reads it still has to parse it as JSON.
 */
package com.pelrofen.tianshu.enterpriseinfo;

import com.pelrofen.tianshu.base.BaseJsonObj;
import com.pelrofen.tianshu.connection.BaseWebJsonObj;

import org.json.JSONException;
import org.json.JSONObject;

/** The discovery navigation bar (as JSON text) and when it was last changed. */
public class NavigationBarResult extends BaseWebJsonObj {
    private static final long serialVersionUID = 1L;

    public Data data;

    public static class Data extends BaseJsonObj {
        public String navigationbar;
        public long timestamp;

        public Data(JSONObject json) {
            super(json);
        }
    }

    public NavigationBarResult(JSONObject json) {
        super(json);
    }

    public NavigationBarResult(String json) throws JSONException {
        super(json);
    }

    /**
     * Failure reply holding just the code; data stays null.
     */
    public NavigationBarResult(int code) {
        super(code);
    }
}
