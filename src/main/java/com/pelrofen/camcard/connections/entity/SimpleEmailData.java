/*
 * Holds one email entry of a contact card, built either from JSON through the base class or
 * directly from a value, subtype and label, and returns the address from getValue.
 */
package com.pelrofen.camcard.connections.entity;

import org.json.JSONObject;

public class SimpleEmailData extends SimpleBaseData {
    public static final int SUBTYPE_CUSTOME = 0;
    public static final int SUBTYPE_HOME = 1;// 家庭
    public static final int SUBTYPE_WORK = 2;// 单位
    public static final int SUBTYPE_OTHER = 3;// 其他

    public String VALUE;

    public SimpleEmailData(JSONObject json) {
        super(json);
    }

    @Override
    public String getValue() {
        return VALUE;
    }
    
    public SimpleEmailData(String value, int subType, String label){
        super(null);
        this.VALUE = value;
        this.subType = subType;
        // The stored label comes from typeToLabel, so the subtype and the given label together
        // decide it.
        this.LABEL = typeToLabel(subType, label);
    }
}
