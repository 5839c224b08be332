/*
 * Describes one call from the web page into the app. action holds one of the ACTION_ names below,
 * id identifies the call, data holds its parsed arguments as a BaseJsonObj, and close_web tells
 * whether to close the web page when the call is done.
 */
package com.pelrofen.jsjson;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

/**
 * 名片全能王入口js数据
 */
public class CallAppData extends BaseJsonObj {
    // jump name
    public static final String ACTION_JUMP = "jump";
    // get location
    public static final String ACTION_LOCATION = "location";
    // pay
    public static final String ACTION_PAY = "pay";
    // email
    public static final String ACTION_SEND_EMAIL = "email";
    // toast
    public static final String ACTION_TOAST = "toast";
    // share
    public static final String ACTION_SHARE = "share";
    // capture
    public static final String ACTION_CAPTURE = "capture";
    // 拉起名片全能王微信授权登录
    public static final String ACTION_LOGIN = "login";
    // 从本地选取单张或者多张图片
    public static final String ACTION_SELECT_IMAGE = "select_image";
    // 更新全能王token
    public static final String ACTION_UPDATE_TOKEN = "update_token";
    // 关闭h5的webview
    public static final String ACTION_CLOSE_VIEW = "close_view";
    // 关闭h5页面的WebSharePopup弹窗 （包括分享半屏弹窗、举报、删除自己发的帖子三点半下的弹窗）
    public static final String ACTION_CLOSE_SHARE = "close_share";
    // 更新VIP倒计时结束时间
    public static final String ACTION_UPDATE_VIP_COUNT_DOWN = "update_vip_count_down";

    /**
     * 功能id
     */
    public String id;

    /**
     * 功能名
     */
    public String action;

    /**
     * ACTION_JUMP 调用结束后是否需要关闭当前web页面，默认为false，1 表示需要关闭
     * ACTION_SHARE 调用分享结束后是否需要关闭当前web页面，默认是true，1 表示需要关闭
     * ACTION_SEND_EMAIL 调用完发邮件是否需要关闭当前页面，文档设计是调用邮件时会自动关闭当前webview页面
     */
    public int close_web;

    /**
     * json String的解析内容
     */
    public BaseJsonObj data;

    public CallAppData(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * True only when close_web is exactly 1, for every action alike; this method applies no
     * per-action default, whatever the field comment says about share.
     */
    public boolean isShouldCloseWebActivity() {
        return close_web == 1;
    }
}
