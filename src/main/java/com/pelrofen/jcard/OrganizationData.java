package com.pelrofen.jcard;

import org.json.JSONObject;

/**
 * A company, department and job title of a card. The SUBTYPE_ names are the labels that BaseData
 * matches by reflection.
 */
public class OrganizationData extends BaseData {

    public static final int SUBTYPE_WORK = 1;
    public static final int SUBTYPE_OTHER = 2;

    //company, department, title; null parts are stored as ""
    public String VALUE[];

    public OrganizationData(JSONObject jsonObj) {
        super(jsonObj);
    }

    public OrganizationData(String company, String department, String title, int type, String label) {
        super(null);
        VALUE = new String[] {
                company == null ? "" : company,
                department == null ? "" : department,
                title == null ? "" : title
        };
        subType = type;
        LABEL = typeToLabel(type, label);
    }

    private String part(int index) {
        if (VALUE == null || VALUE.length <= index) {
            return "";
        }
        return VALUE[index];
    }

    public String getCompany() {
        return part(0);
    }

    public String getDepartment() {
        return part(1);
    }

    public String getTitle() {
        return part(2);
    }

    /** The non-empty parts joined by spaces, company first. */
    public String getFormatedString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            String s = part(i);
            if (isEmpty(s)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(s);
        }
        return sb.toString();
    }

    @Override
    public String getValue() {
        return getFormatedString();
    }
}
