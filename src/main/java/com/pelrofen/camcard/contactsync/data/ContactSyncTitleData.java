/*
 * Serializable job entry of a synced contact holding company, department and title. Each getter
 * returns "" when its field is null or empty, so absent parts can be joined or shown without null
 * checks.
 */
package com.pelrofen.camcard.contactsync.data;

import android.text.TextUtils;

import java.io.Serializable;

public class ContactSyncTitleData implements Serializable {
    private String company;
    private String depart;
    private String title;

    public ContactSyncTitleData() {
    }

    public String getCompany() {
        return !TextUtils.isEmpty(this.company) ? this.company : "";
    }

    public String getDepart() {
        return !TextUtils.isEmpty(this.depart) ? this.depart : "";
    }

    public String getTitle() {
        return !TextUtils.isEmpty(this.title) ? this.title : "";
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setDepart(String depart) {
        this.depart = depart;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Stores the three arguments as given; the change from empty to "" happens only when reading.
     */
    public ContactSyncTitleData(String company, String depart, String title) {
        this.company = company;
        this.depart = depart;
        this.title = title;
    }
}
