/*
 * Abstract base for results sent back to the web page; it adds only id, naming the operation the
 * result answers.
 */
package com.pelrofen.jsjson;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

/**
 * 功能描述: 名片全能王回调数据，与WebView进行交互
 */
public abstract class CallWebData extends BaseJsonObj {

    public CallWebData(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * 功能名，是operation的id
     */
    public String id;
}
