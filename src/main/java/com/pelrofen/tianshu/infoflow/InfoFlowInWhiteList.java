package com.pelrofen.tianshu.infoflow;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;
import com.pelrofen.tianshu.imhttp.Stoken;

import org.json.JSONObject;

/** Whether the user is on the white list whose posts skip the review (status 1). */
public class InfoFlowInWhiteList extends Stoken {
    private static final long serialVersionUID = 1L;

    public int status;

    public InfoFlowInWhiteList(JSONObject json) {
        super(json);
    }

    public InfoFlowInWhiteList(int ret) {
        super(ret, null, 0);
    }
}
