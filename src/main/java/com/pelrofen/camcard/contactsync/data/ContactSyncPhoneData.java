/*
 * Holds one labelled phone number of a synced contact. The label is given as text or derived from
 * an int subtype by typeToLabel from BaseSyncData.
 */
package com.pelrofen.camcard.contactsync.data;

public class ContactSyncPhoneData extends BaseSyncData {
    private String value;
    private String label;
    public static final int SUBTYPE_HOME = 1;
    public static final int SUBTYPE_MOBILE = 2;
    /**
     * Several constants share a value: SUBTYPE_MOBILE and SUBTYPE_CELL are both 2, SUBTYPE_TEL and
     * SUBTYPE_WORK are both 3, and SUBTYPE_FAX and SUBTYPE_WORK_FAX are both 4. typeToLabel
     * receives the same int for each pair, so it cannot tell them apart.
     */
    public static final int SUBTYPE_CELL = 2;
    public static final int SUBTYPE_TEL = 3;
    public static final int SUBTYPE_FAX = 4;
    public static final int SUBTYPE_HOME_FAX = 5;
    public static final int SUBTYPE_PAGER = 6;
    public static final int SUBTYPE_OTHER = 7;
    public static final int SUBTYPE_CALLBACK = 8;
    public static final int SUBTYPE_CAR = 9;
    public static final int SUBTYPE_COMPANY_MAIN = 10;
    public static final int SUBTYPE_ISDN = 11;
    public static final int SUBTYPE_MAIN = 12;
    public static final int SUBTYPE_OTHER_FAX = 13;
    public static final int SUBTYPE_RADIO = 14;
    public static final int SUBTYPE_TELEX = 15;
    public static final int SUBTYPE_TTY_TDD = 16;
    public static final int SUBTYPE_WORK_MOBILE = 17;
    public static final int SUBTYPE_WORK_PAGER = 18;
    public static final int SUBTYPE_ASSISTANT = 19;
    public static final int SUBTYPE_MMS = 20;
    public static final int SUBTYPE_WORK = 3;
    public static final int SUBTYPE_WORK_FAX = 4;

    public ContactSyncPhoneData(int type, String value) {
        this.value = value;
        this.setDefaultLabel(type);
    }

    public String getLabel() {
        return this.label;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Replaces any label set earlier; the (int, String) constructor calls it after storing the
     * value.
     */
    public void setDefaultLabel(int type) {
        this.label = typeToLabel(type);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ContactSyncPhoneData(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public ContactSyncPhoneData() {
    }
}
