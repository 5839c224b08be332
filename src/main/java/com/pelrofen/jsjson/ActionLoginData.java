/*
 * Carries the login call's back_url, a URL-encoded partner address; the constructor only passes
 * the JSON object to BaseJsonObj.
 */
package com.pelrofen.jsjson;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

/**
 * 功能描述：唤起名片全能王的授权登录<br>方法名：login
 */
public class ActionLoginData extends BaseJsonObj {

    public ActionLoginData(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * 授权登录成功后，是否回到原来页面
     * <p/>
     * 合作方url，已urlencode，合作方需要转换成string读取
     */
    public String back_url;
}
