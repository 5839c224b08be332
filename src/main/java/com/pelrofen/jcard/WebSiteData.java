package com.pelrofen.jcard;

import org.json.JSONObject;

/**
 * A web address of a card. The SUBTYPE_ names are the labels that BaseData matches by reflection.
 */
public class WebSiteData extends BaseData {

    public static final int SUBTYPE_HOMEPAGE = 1;
    public static final int SUBTYPE_BLOG = 2;
    public static final int SUBTYPE_PROFILE = 3;
    public static final int SUBTYPE_HOME = 4;
    public static final int SUBTYPE_WORK = 5;
    public static final int SUBTYPE_FTP = 6;
    public static final int SUBTYPE_OTHER = 7;

    public String VALUE;

    public WebSiteData(JSONObject jsonObj) {
        super(jsonObj);
    }

    public WebSiteData(String value, int type, String label) {
        super(null);
        VALUE = value;
        subType = type;
        LABEL = typeToLabel(type, label);
    }

    @Override
    public String getValue() {
        return VALUE;
    }
}
