package com.pelrofen.gcm;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

/**
 * The "dialog" object of a push message's content.
 */
public class GCMActionDialogJson extends BaseJsonObj {

    public GCMActionDialogJson(JSONObject json) {
        super(json);
    }
}
