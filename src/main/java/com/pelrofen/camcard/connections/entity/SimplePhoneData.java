package com.pelrofen.camcard.connections.entity;

import org.json.JSONObject;

/** A telephone number of the edited card; the SUBTYPE_ names are the labels it may carry. */
public class SimplePhoneData extends SimpleBaseData {
    public static final int SUBTYPE_HOME = 1;
    public static final int SUBTYPE_MOBILE = 2;
    public static final int SUBTYPE_WORK = 3;
    public static final int SUBTYPE_FAX_WORK = 4;
    public static final int SUBTYPE_FAX_HOME = 5;
    public static final int SUBTYPE_PAGER = 6;
    public static final int SUBTYPE_OTHER = 7;
    public static final int SUBTYPE_MAIN = 12;

    public String VALUE;

    public SimplePhoneData(JSONObject json) {
        super(json);
    }

    @Override
    public String getValue() {
        return VALUE;
    }
}
