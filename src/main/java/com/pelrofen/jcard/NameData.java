/*
 * A person's name stored as five parts in VALUE and rendered by getForamtedName. That method picks
 * the order of the parts and the spacing between them from whether the family and given names
 * begin with western characters.
 */
package com.pelrofen.jcard;

import org.json.JSONObject;

/**
 * 存储姓名信息
 */
public class NameData extends BaseData {

    public NameData(JSONObject jsonObj) {
        super(jsonObj);
    }

    private static final long serialVersionUID = 2871095949064180830L;
    
    //family_name, given_name, middle_name, prefix, suffix
    public String VALUE[];
    public String getFamilyName() {
        // This getter and the others below check only for null; they assume VALUE has at least
        // five elements.
        if (VALUE == null) {
            return null;
        }
        return VALUE[0];
    }

    public String getForamtedName() {
        
        StringBuilder sb = new StringBuilder();
        //处理人名间空格的问题
        int[] indexes = new int[] {3, 0, 2, 1, 4};
        String split = "";
        String familyname = VALUE[0];
        String lastname = VALUE[1];
        // When both names are western, the order switches to prefix, given, middle, family, suffix
        // joined by spaces, so {"Smith","John","","Dr",""} gives "Dr John Smith". An empty name
        // counts as western.
        if (isWestChars(familyname) && isWestChars(lastname)) {
            split = " ";
            indexes = new int[] {3, 1, 2, 0, 4};
        }
        for (int i : indexes) {
            String tmp = VALUE[i];
            // Empty and "null" parts are skipped before the separator is added, so no separator
            // doubles up.
            if (isEmpty(tmp)) {
                continue;
            }
            if (sb.length()>0) {
                sb.append(split);
            }
            sb.append(tmp);
        }
        return sb.toString();
    }

    public String getGivenName() {
        if (VALUE == null) {
            return null;
        }
        return VALUE[1];
    }

    public String getMiddleName() {
        if (VALUE == null) {
            return null;
        }
        return VALUE[2];
    }

    public String getPrefix() {
        if (VALUE == null) {
            return null;
        }
        return VALUE[3];
    }
    public String getSuffix() {
        if (VALUE == null) {
            return null;
        }
        return VALUE[4];
    }

    @Override
    public String getValue() {
        return getForamtedName();
    }
    
    public NameData(String prefix, String familyName, String middleName, String givenName, String suffix) {
        super(null);
        // Arguments arrive prefix-first but are stored as family, given, middle, prefix, suffix to
        // match the getters. Nulls become "" so every slot is non-null.
        VALUE = new String[] {
                familyName == null ? "" : familyName,
                givenName == null ? "" : givenName,
                middleName == null ? "" : middleName, 
                prefix == null ? "" : prefix, 
                suffix == null ? "" : suffix
        };
    }
    
}
