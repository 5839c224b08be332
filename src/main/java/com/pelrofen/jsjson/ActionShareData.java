/*
 * Carries the share call's title, description, logo URL, target URL and a from tag naming who the
 * share is for.
 */
package com.pelrofen.jsjson;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

/**
 * 功能描述：拉起分享组件，分享指定的url<br>方法名：share
 */
public class ActionShareData extends BaseJsonObj {

    /**
     * One value the from field can carry.
     */
    public static final String FROM_QIYE_MEMBER_INVITE = "qiye_member_invite";

    public ActionShareData(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * 标题
     */
    public String title;

    /**
     * 详情
     */
    public String desc;

    /**
     *  logo的url，合作方的url地址
     */
    public String img;

    /**
     * 分享的url地址
     */
    public String url;

    /**
     * 分享给谁使用
     */
    public String from;
}
