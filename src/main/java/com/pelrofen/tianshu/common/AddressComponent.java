package com.pelrofen.tianshu.common;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

/** The parts of the address found for a location, and the formatting of an address from parts. */
public class AddressComponent extends BaseJsonObj {
    private static final long serialVersionUID = 1L;

    public String country;
    public String province;
    public String city;
    public String district;
    public String street;
    public String street_number;

    public AddressComponent(JSONObject json) {
        super(json);
    }

    /** The non-empty parts, in the order given, separated by ", ". */
    public static String getFormatAddress(String street, String extendedStreet, String city, String province,
            String postcode, String country) {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[] {street, extendedStreet, city, province, postcode, country}) {
            if (part != null && part.trim().length() > 0) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(part.trim());
            }
        }
        return sb.toString();
    }
}
