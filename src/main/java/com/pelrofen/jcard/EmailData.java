package com.pelrofen.jcard;

import org.json.JSONObject;

/**
 * An e-mail address of a card. The SUBTYPE_ names are the labels that BaseData matches by reflection.
 */
public class EmailData extends BaseData {

    public static final int SUBTYPE_HOME = 1;
    public static final int SUBTYPE_WORK = 2;
    public static final int SUBTYPE_OTHER = 3;
    public static final int SUBTYPE_MOBILE = 4;

    public String VALUE;
    private String compareData = null;

    /** The key that matches the same address in two cards: the one set, else the address in lower case. */
    public String getCompareData() {
        if (compareData == null) {
            return VALUE == null ? "" : VALUE.toLowerCase();
        }
        return compareData;
    }

    public void setCompareData(String compareData) {
        this.compareData = compareData;
    }

    public EmailData(JSONObject jsonObj) {
        super(jsonObj);
    }

    public EmailData(String value, int type, String label) {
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
