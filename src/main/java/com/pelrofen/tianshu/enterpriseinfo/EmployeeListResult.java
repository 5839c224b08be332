package com.pelrofen.tianshu.enterpriseinfo;

import com.pelrofen.tianshu.connection.BaseWebJsonObj;

import org.json.JSONException;
import org.json.JSONObject;

/** The employees of a company that use the app. */
public class EmployeeListResult extends BaseWebJsonObj {
    private static final long serialVersionUID = 1L;

    /** The employees, the user's own entry and the cards in the holder first. */
    public EmployeeItem[] data;

    public EmployeeListResult(JSONObject json) {
        super(json);
    }

    public EmployeeListResult(String json) throws JSONException {
        super(json);
    }

    public EmployeeListResult(int code) {
        super(code);
    }
}
