/*
 * Holds one instant messaging entry of a contact as a plain value and label pair; the label is
 * stored as given rather than derived through typeToLabel.
 */
package com.pelrofen.camcard.contactsync.data;

/**
 * Instant messaging entry of a synced contact.
 */
public class ContactSyncImData extends BaseSyncData {
    private String value;
    private String label;

    public ContactSyncImData() {
    }

    public String getLabel() {
        return this.label;
    }

    public String getValue() {
        return this.value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
