package com.pelrofen.jcard;

import org.json.JSONObject;

/**
 * An anniversary or other date of a card (birthdays are Birthday). The SUBTYPE_ names are the labels that BaseData matches by reflection.
 */
public class EventData extends BaseData {

    public static final int SUBTYPE_ANNIVERSARY = 1;
    public static final int SUBTYPE_OTHER = 2;

    public String VALUE;

    public EventData(JSONObject jsonObj) {
        super(jsonObj);
    }

    public EventData(String value, int type, String label) {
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
