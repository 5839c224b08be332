/*
 * An address entry whose VALUE holds seven parts in POBOX-to-COUNTRY order. Each part getter
 * returns "" unless exactly seven parts are present. getValue formats the parts through
 * AddressComponent. A location string set by setLocation is split into two coordinates, and
 * compare data is only stored and handed back to callers.
 */
package com.pelrofen.jcard;

import com.pelrofen.tianshu.common.AddressComponent;

import org.json.JSONObject;

public class PostalData extends BaseData {

    public static final int SUBTYPE_HOME = 1;
    public static final int SUBTYPE_WORK = 2;
    public static final int SUBTYPE_OTHER = 3;
    
    private static final long serialVersionUID = -7400178277435761316L;
    
    public String LOCATION;

    //POBOX;EXTENDED;STREET;LOCALITY;REGION;ZIP;COUNTRY    
    //不允许null，null转换为空串
    public String VALUE[];

    public PostalData(JSONObject jsonObj) {
        super(jsonObj);

        //未设LABEL时默认为WORK
        if(isEmpty(LABEL)){
            LABEL = "WORK";
            subType = PostalData.SUBTYPE_WORK;
        }

        // VALUE stays null when absent. Present entries that are empty or "null" become ""; unlike
        // in the value constructor, entries here are not trimmed.
        int len = (VALUE == null) ? 0 : VALUE.length;
        for (int i = 0; i < len; i++) {
            if (isEmpty(VALUE[i])) {
                VALUE[i] = "";
            }
        }
    }
    
    /**
     * This initializer, like the one for lng_lat, runs after the superclass constructor, so both
     * fields start null whatever that constructor set.
     */
    private String[] compareData = null;
    public String getCity() {
        // Index 3 is LOCALITY. Arrays of any other length give "" rather than a part from the
        // wrong slot.
        if (VALUE == null || VALUE.length != 7) {
            return "";
        }
        return VALUE[3];
    }
    
    public String[] getCompareData() {
        return compareData;
    }
    
    public String getCountry() {
        if (VALUE == null || VALUE.length != 7) {
            return "";
        }
        return VALUE[6];
    }
    
    public String getExtendedStree() {
        if (VALUE == null || VALUE.length != 7) {
            return "";
        }
        return VALUE[1];
    }
    
    /**
     * 获取格式化的地址
     * @return String
     */
    public String getFormatedAddress() {
        return AddressComponent.getFormatAddress(getStreet(), getExtendedStree(), getCity(), 
                                                 getProvince(), getPostcode(), getCountry());
    }
    
    private String lng_lat = null;
    public String[] getLocation() {
        // Only a string that splits into exactly two parts is returned. "116.3,39.9" gives two
        // elements, while "1,2,3" or "5" give null. LOCATION is not consulted.
        if (!isEmpty(lng_lat)) {
            String[] lon_lat = lng_lat.split(",");
            if (lon_lat != null && lon_lat.length == 2) {
                return lon_lat;
            }
        }
        return null;
    }
    
    public String getPostcode() {
        if (VALUE == null || VALUE.length != 7) {
            return "";
        }
        return VALUE[5];
    }
    
    public String getProvince() {
        if (VALUE == null || VALUE.length != 7) {
            return "";
        }
        return VALUE[4];
    }
    
    public String getStreet() {
        if (VALUE == null || VALUE.length != 7) {
            return "";
        }
        return VALUE[2];
    }

    @Override
    public String getValue() {
        return getFormatedAddress();
    }
    
    public void setCompareData(String[] compareData) {
        this.compareData = compareData;
    }
    
    public void setLocation(String location) {
        this.lng_lat = location;
    }
    
    public PostalData(String extendedStreet, String buildingNumberStreet,
            String cityOrProvince, String stateOrProvince,
            String postalOrZipCode, String country, int type, String label) {
        super(null);

        // Slot 0, POBOX, is always empty; the six arguments fill EXTENDED through COUNTRY in
        // order.
        this.VALUE = new String[] {"", extendedStreet, buildingNumberStreet,
                        cityOrProvince, stateOrProvince, postalOrZipCode, country
                        };
        int len = VALUE.length;
        for (int i = 0; i < len; i++) {
            // Empty or "null" parts become "" and the others are trimmed, so " Beijing " is stored
            // as "Beijing".
            if (isEmpty(VALUE[i])) {
                VALUE[i] = "";
            } else {
                VALUE[i] = VALUE[i].trim();
            }
        }
        
        subType = type;
        // A known type takes the constant's name, e.g. 1 gives "HOME"; 0 or an unknown type keeps
        // the passed label.
        LABEL = typeToLabel(type, label);
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Address [LOCATION=");
        builder.append(LOCATION);
        builder.append(", toString()=");
        builder.append(super.toString());
        builder.append("]");
        return builder.toString(); 
    }
}
