/*
 * Holds one labelled date of a synced contact, such as a birthday or wedding. The label is text or
 * comes from an int subtype through typeToLabel from BaseSyncData.
 */
package com.pelrofen.camcard.contactsync.data;

public class ContactSyncEventData extends BaseSyncData {
    private String value;
    private String label;
    /**
     * Numbering differs from the address and email classes: here SUBTYPE_OTHER is 2 and
     * SUBTYPE_BIRTHDAY is 3.
     */
    public static final int SUBTYPE_WEDDING = 1;
    public static final int SUBTYPE_OTHER = 2;
    public static final int SUBTYPE_BIRTHDAY = 3;

    public ContactSyncEventData(int type, String value) {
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
     * Overwrites any current label with the one for the subtype; the (int, String) constructor
     * depends on this.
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

    public ContactSyncEventData() {
    }

    public ContactSyncEventData(String label, String value) {
        this.label = label;
        this.value = value;
    }
}
