package com.pelrofen.jcard;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;

import org.json.JSONObject;

/**
 * An electronic card sent in a card-sharing request; its fields are written back as they were read.
 */
public class ECardEntity extends BaseJsonObj {

    public ECardEntity(JSONObject obj) {
        super(obj);
    }
}
