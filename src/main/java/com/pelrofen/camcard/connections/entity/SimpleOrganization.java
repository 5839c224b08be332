/*
 * Holds one organization entry as a three-slot array with company at index 0, department at 1 and
 * title at 2. It is built either from JSON through the base class or from the explicit
 * constructor, which turns null parts into empty strings and derives the label from the subtype.
 * getValue returns the non-empty parts joined by single spaces.
 */
package com.pelrofen.camcard.connections.entity;

import org.json.JSONObject;

public class SimpleOrganization extends SimpleBaseData {
    public static final int SUBTYPE_WORK = 1; // 工作单位
    public static final int SUBTYPE_OTHER = 2; // 其他

    public String[] VALUE; // eg.[单位、部门、职称]

   
    public SimpleOrganization(JSONObject json) {
        super(json);
    }
    
    /**
     * @return 公司，部门，职位
     */
    public String getFormatedString() {
        StringBuilder foramtedString = new StringBuilder();
        // Reads exactly slots 0 to 2, so VALUE must be non-null with at least three elements;
        // parts that isEmpty rejects are skipped, e.g. with an empty department, {"Acme", "",
        // "CEO"} gives "Acme CEO".
        for (int i = 0; i < 3; i++) {
            if (!isEmpty(VALUE[i])) {
                // A space goes before a part only once something is already written, so the result
                // never starts with a separator.
                if (foramtedString.length() > 0) {
                    foramtedString.append(' ').append(VALUE[i]);
                } else {
                    foramtedString.append(VALUE[i]);
                }
            }
        }
        return foramtedString.toString();
    }

    public String getCompany() {
        // Returns null when VALUE was never set.
        if (VALUE == null) {
            return null;
        }
        return VALUE[0];
    }

    public String getDepartment() {
        if (VALUE == null) {
            return null;
        }
        return VALUE[1];
    }

    public String getTitle() {
        if (VALUE == null) {
            return null;
        }
        return VALUE[2];
    }

    @Override
    public String getValue() {
        return getFormatedString();
    }
    
    public SimpleOrganization(String company , String depart, String title, int subType, String label){
        super(null);
        VALUE = new String[3];
        // Null parts are stored as empty strings, so this constructor never leaves a null slot.
        VALUE[0] = (company == null ? "" : company);
        VALUE[1] = (depart == null ? "" : depart);
        VALUE[2] = (title == null ? "" : title);
        this.subType = subType;
        this.LABEL = typeToLabel(subType, label);
    }
}
