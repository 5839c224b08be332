package com.pelrofen.tianshu.imhttp;

import org.json.JSONObject;

/** The IM beans' base: the same JSON bean as com.pelrofen.tianshu.base.BaseJsonObj. */
public class BaseJsonObj extends com.pelrofen.tianshu.base.BaseJsonObj {
    private static final long serialVersionUID = 1L;

    public BaseJsonObj(JSONObject obj) {
        super(obj);
    }
}
