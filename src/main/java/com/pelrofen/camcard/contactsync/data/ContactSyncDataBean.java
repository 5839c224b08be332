/*
 * Serializable wrapper whose only content is a list of ContactSyncData under the key data,
 * matching payloads shaped as an object that holds that array.
 */
package com.pelrofen.camcard.contactsync.data;

import java.io.Serializable;
import java.util.List;

public class ContactSyncDataBean implements Serializable {
    private List<ContactSyncData> data;

    public ContactSyncDataBean() {
    }

    public List<ContactSyncData> getData() {
        return this.data;
    }

    public void setData(List<ContactSyncData> data) {
        this.data = data;
    }
}
