/*
 * Jump request for the CardView detail page, naming one card by its vcf_id.
 */
package com.pelrofen.jsjson;

import org.json.JSONObject;

/**
 * 功能描述：跳转到名片详情页{@link #JUMP_VIEW_CARDVIEW}<br>方法名：jump
 */
// CardView
public class JumpCardViewData extends ActionJumpData {

    // 名片vcf_id
    public String vcf_id;

    public JumpCardViewData(JSONObject jsonObject) {
        super(jsonObject);
    }

}
