/*
 * Holds one nickname string of a card, filled either from JSON through BaseData or directly from a
 * value.
 */
package com.pelrofen.jcard;

import org.json.JSONObject;

/**
 * A nickname of a card.
 */
public class NickNameData extends BaseData {

    public String VALUE;

    public NickNameData(JSONObject jsonObj) {
        super(jsonObj);
    }

    public NickNameData(String value) {
        super(null);
        VALUE = value;
    }

    @Override
    public String getValue() {
        return VALUE;
    }
}
