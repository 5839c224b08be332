/*
 * Jump request for the CardViewNew detail page, naming one card by both its user_id and its
 * vcf_id.
 */
package com.pelrofen.jsjson;

import org.json.JSONObject;

/**
 * 功能描述：跳转到名片详情页{@link #JUMP_VIEW_CARDVIEW_NEW}<br>方法名：jump
 */
// CardViewNew
public class JumpCardViewNewData extends ActionJumpData {

    // 名片user_id
    public String user_id;

    // 名片vcf_id
    public String vcf_id;

    public JumpCardViewNewData(JSONObject jsonObject) {
        super(jsonObject);
    }

}
