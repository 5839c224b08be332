package com.pelrofen.tianshu.imhttp.group;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;
import com.pelrofen.tianshu.imhttp.Stoken;

import org.json.JSONObject;

/** A reply that carries, besides ret and the stoken, a data object (e.g. a group's info). */
public class ExtendStoken extends Stoken {
    private static final long serialVersionUID = 1L;

    public BaseJsonObj data;

    public ExtendStoken(JSONObject json) {
        super(json);
    }

    public ExtendStoken(int ret) {
        super(ret, null, 0);
    }
}
