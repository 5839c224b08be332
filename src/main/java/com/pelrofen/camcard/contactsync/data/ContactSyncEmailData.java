/*
 * Holds one labelled email address of a synced contact. The label comes as text or from an int
 * subtype (home 1, work 2, other 3) mapped by typeToLabel from BaseSyncData.
 */
package com.pelrofen.camcard.contactsync.data;

public class ContactSyncEmailData extends BaseSyncData {
    private String value;
    private String label;
    public static final int SUBTYPE_HOME = 1;
    public static final int SUBTYPE_WORK = 2;
    public static final int SUBTYPE_OTHER = 3;

    public ContactSyncEmailData(int type, String value) {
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
     * Replaces whatever label was set before; the (int, String) constructor calls it after the
     * value is stored, so the subtype decides the initial label.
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

    public ContactSyncEmailData() {
    }

    public ContactSyncEmailData(String label, String value) {
        this.label = label;
        this.value = value;
    }
}
