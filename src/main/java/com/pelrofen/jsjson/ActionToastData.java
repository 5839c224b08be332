/*
 * Carries the text for the toast call; the constructor does nothing beyond handing the JSON object
 * to BaseJsonObj.
 */
package com.pelrofen.jsjson;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

/**
 * 功能描述：展示固定格式的Toast文字提示框<br>方法名：toast
 */
public class ActionToastData extends BaseJsonObj {

    /**
     * 弹出框的文字
     */
    public String msg;

    public ActionToastData(JSONObject jsonObject) {
        super(jsonObject);
    }

}
