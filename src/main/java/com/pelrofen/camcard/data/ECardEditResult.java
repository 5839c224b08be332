package com.pelrofen.camcard.data;

import com.pelrofen.tianshu.base.ApiContent;

import org.json.JSONObject;

/**
 * Reply to an edit: upload_time plus the unique, company and e-card ids.
 */
public class ECardEditResult extends ApiContent {

    public ECardEditResult(JSONObject jsonObject) {
        super(jsonObject);
    }

    public long upload_time;

    public String unique_id;

    public String company_id;

    public String ecard_id;
}
