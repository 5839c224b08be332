/*
 * Jump request for the CardListNew page. Unlike CardList, each vcf_id_list entry is a Data object
 * pairing user_id with vcf_id rather than a plain string.
 */
package com.pelrofen.jsjson;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

/**
 * 功能描述：我的名片夹。名片上展示有效期（和CARDVIEWNew类似）{@link #JUMP_VIEW_CARDLIST_NEW} <br>方法名：jump
 */
// CardListNew
public class JumpCardListNewData extends ActionJumpData {

    // 多个名片的user_id、vcf_id列表
    public Data[] vcf_id_list;

    public JumpCardListNewData(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Each entry is built from its own JSONObject.
     */
    public static final class Data extends BaseJsonObj {

        /**
         * user_id
         */
        public String user_id;

        /**
         * vcf_id
         */
        public String vcf_id;

        public Data(JSONObject jsonObject) {
            super(jsonObject);
        }
    }

}
