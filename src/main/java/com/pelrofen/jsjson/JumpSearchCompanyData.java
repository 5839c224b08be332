/*
 * Jump request for the SearchCompany page, carrying where it was entered from and a search
 * keyword.
 */
package com.pelrofen.jsjson;

import org.json.JSONObject;

/**
 * 功能描述: 进入搜索公司页面{@link #JUMP_VIEW_SEARCHCOMPANY}
 */
public class JumpSearchCompanyData extends ActionJumpData {

    // 从哪里进入
    public String from;

    // 搜索关键词
    public String key;

    public JumpSearchCompanyData(JSONObject jsonObject) {
        super(jsonObject);
    }

}
