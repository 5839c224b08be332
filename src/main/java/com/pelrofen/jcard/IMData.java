package com.pelrofen.jcard;

import org.json.JSONObject;

/**
 * An instant-messaging account of a card. The SUBTYPE_ names are the labels that BaseData matches by reflection.
 */
public class IMData extends BaseData {

    public static final int SUBTYPE_AIM = 1;
    public static final int SUBTYPE_MSN = 2;
    public static final int SUBTYPE_YAHOO = 3;
    public static final int SUBTYPE_SKYPE = 4;
    public static final int SUBTYPE_QQ = 5;
    public static final int SUBTYPE_GOOGLE_TALK = 6;
    public static final int SUBTYPE_ICQ = 7;
    public static final int SUBTYPE_JABBER = 8;

    public String VALUE;

    public IMData(JSONObject jsonObj) {
        super(jsonObj);
    }

    public IMData(String value, int type, String label) {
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
