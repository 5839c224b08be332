package com.pelrofen.tianshu.infoflow;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;
import com.pelrofen.tianshu.imhttp.Stoken;

import org.json.JSONObject;

/** The posts of a user were removed (uid). */
public class DeleteUserInfoFlowMsg extends BaseJsonObj {
    private static final long serialVersionUID = 1L;

    public String uid;

    public DeleteUserInfoFlowMsg(JSONObject json) {
        super(json);
    }
}
