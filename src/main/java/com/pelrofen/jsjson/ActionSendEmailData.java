/*
 * Carries the email call's body, subject and mail_to. mail_to may hold several addresses separated
 * by half-width semicolons, and nothing in this class splits it.
 */
package com.pelrofen.jsjson;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

/**
 * 功能描述：调用邮件客户端发邮件<br>方法名：email
 */
public class ActionSendEmailData extends BaseJsonObj {

    /**
     * 邮件内容
     */
    public String content;

    /**
     * 收件人；可接受多个邮箱地址，半角分号分片字符串
     */
    public String mail_to;

    /**
     * 邮件主题
     */
    public String subject;

    public ActionSendEmailData(JSONObject jsonObject) {
        super(jsonObject);
    }

}
