package com.pelrofen.camcard.cardexchange.data;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

/**
 * A change of the people in the nearby exchange area (channel message api_type 3100); type tells
 * which change it is (0 and 1 are the ones the exchange screens act on).
 */
public class ListChangeEvent extends BaseJsonObj {
    public int type;

    public ListChangeEvent(JSONObject obj) {
        super(obj);
    }
}
