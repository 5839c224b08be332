/*
 * Jump request for the CardList page, naming several cards by their vcf_id strings.
 */
package com.pelrofen.jsjson;

import org.json.JSONObject;

/**
 * 功能描述：我的名片夹{@link #JUMP_VIEW_CARDLIST} <br>方法名：jump
 */
// CardList
public class JumpCardListData extends ActionJumpData {

    // 多个名片vcf_id列表
    public String[] vcf_id_list;

    public JumpCardListData(JSONObject jsonObject) {
        super(jsonObject);
    }

}
