package com.pelrofen.tianshu.infoflow;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;
import com.pelrofen.tianshu.imhttp.Stoken;

import org.json.JSONObject;

/** Who liked a post. */
public class InfoFlowLikeList extends Stoken {
    private static final long serialVersionUID = 1L;

    public ContactInfo[] data;

    public InfoFlowLikeList(JSONObject json) {
        super(json);
    }

    public InfoFlowLikeList(int ret) {
        super(ret, null, 0);
    }
}
