/*
 * Jump request for the private message page carrying a company id, position and department, the
 * same fields as a batch item but without company_name.
 */
package com.pelrofen.jsjson;

import org.json.JSONObject;

/**
 * 功能描述：打开发送私信页面
 * 在展业版web页面使用：与公司名片页面 {@link #JUMP_VIEW_FULLPROFILE}打开的私信页面作区分
 */
public class JumpSendPrivateMsg extends ActionJumpData {

    /**
     * 公司Id
     */
    public String company_id;
    /**
     * 职位名字
     */
    public String position;
    /**
     * 部门
     */
    public String department;

    public JumpSendPrivateMsg(JSONObject jsonObject) {
        super(jsonObject);
    }
}
