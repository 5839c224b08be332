package com.pelrofen.jcard;

import org.json.JSONObject;

/**
 * A social-network account of a card. The SUBTYPE_ names are the labels that BaseData matches by reflection.
 */
public class SnsData extends BaseData {

    public static final int SUBTYPE_FACEBOOK = 1;
    public static final int SUBTYPE_TWITTER = 2;
    public static final int SUBTYPE_LINKEDIN = 3;
    public static final int SUBTYPE_WEIBO = 4;
    public static final int SUBTYPE_WECHAT = 5;

    public String VALUE;

    public SnsData(JSONObject jsonObj) {
        super(jsonObj);
    }

    public SnsData(String value, int type, String label) {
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
