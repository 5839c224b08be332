package com.pelrofen.jcard;

import org.json.JSONObject;

/**
 * A telephone number of a card. The SUBTYPE_ names are the labels that BaseData matches by
 * reflection.
 */
public class PhoneData extends BaseData {

    public static final int SUBTYPE_HOME = 1;
    public static final int SUBTYPE_MOBILE = 2;
    public static final int SUBTYPE_WORK = 3;
    public static final int SUBTYPE_FAX_WORK = 4;
    public static final int SUBTYPE_FAX_HOME = 5;
    public static final int SUBTYPE_PAGER = 6;
    public static final int SUBTYPE_OTHER = 7;
    public static final int SUBTYPE_MAIN = 12;

    public String VALUE;

    /** Key used to match the same number written in other forms; the value itself when unset. */
    private String compareData = null;

    public PhoneData(JSONObject jsonObj) {
        super(jsonObj);
    }

    public PhoneData(String value, int type, String label) {
        super(null);
        VALUE = value;
        subType = type;
        LABEL = typeToLabel(type, label);
    }

    /** edited marks the number as changed by the user (the edit sign). */
    public PhoneData(String value, int type, String label, boolean edited) {
        this(value, type, label);
        EDIT = edited ? 1 : 0;
    }

    public String getCompareData() {
        if (compareData == null) {
            return VALUE == null ? "" : VALUE;
        }
        return compareData;
    }

    public void setCompareData(String compareData) {
        this.compareData = compareData;
    }

    @Override
    public String getValue() {
        return VALUE;
    }
}
