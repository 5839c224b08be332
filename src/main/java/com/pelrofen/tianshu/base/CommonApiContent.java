package com.pelrofen.tianshu.base;

import org.json.JSONObject;

/** A reply that carries nothing but ret and err. */
public class CommonApiContent extends ApiContent {
    private static final long serialVersionUID = 1L;

    public CommonApiContent(JSONObject obj) {
        super(obj);
    }
}
