/*
 * Holds one labelled address of a synced contact. The label is either given as text or derived
 * from an int subtype (SUBTYPE_HOME 1, SUBTYPE_WORK 2, SUBTYPE_OTHER 3) by typeToLabel from
 * BaseSyncData.
 */
package com.pelrofen.camcard.contactsync.data;

public class ContactSyncAddressData extends BaseSyncData {
    private String label;
    private String value;
    public static final int SUBTYPE_HOME = 1;
    public static final int SUBTYPE_WORK = 2;
    public static final int SUBTYPE_OTHER = 3;

    public ContactSyncAddressData(int type, String value) {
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
     * Overwrites any existing label with the one derived from the subtype; the (int, String)
     * constructor relies on this after storing the value.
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

    public ContactSyncAddressData() {
    }

    public ContactSyncAddressData(String label, String value) {
        this.label = label;
        this.value = value;
    }
}
