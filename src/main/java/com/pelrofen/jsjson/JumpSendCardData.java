/*
 * Jump request for the SendCard page carrying an email and a mobile; needLogin returns true for
 * this view.
 */
package com.pelrofen.jsjson;

import org.json.JSONObject;

/**
 * 功能描述: 跳到发送名片页面{@link #JUMP_VIEW_SENDCARD}
 */
public class JumpSendCardData extends ActionJumpData {

    /**
     * email
     */
    public String email;

    /**
     * mobile
     */
    public String mobile;

    public JumpSendCardData(JSONObject jsonObject) {
        super(jsonObject);
    }
}
