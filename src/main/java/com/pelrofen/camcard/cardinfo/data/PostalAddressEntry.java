package com.pelrofen.camcard.cardinfo.data;

import android.text.TextUtils;

/**
 * One address of a card as the spreadsheet export joins it (region, locality, street, PO box,
 * province, post code and its label), or, flagged isOrganization, one company line (company,
 * department, title in region, locality, street). Two entries with the same parts are equal, so
 * that a list keeps each once.
 */
public class PostalAddressEntry {
    public String region;
    public String locality;
    public String street;
    public boolean isOrganization;
    public String poBox;
    public String province;
    public String postCode;
    public String label;

    public PostalAddressEntry(String region, String locality, String street, boolean isOrganization) {
        this.region = region;
        this.locality = locality;
        this.street = street;
        this.isOrganization = isOrganization;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PostalAddressEntry)) {
            return false;
        }
        PostalAddressEntry e = (PostalAddressEntry) o;
        return isOrganization == e.isOrganization && TextUtils.equals(region, e.region)
                && TextUtils.equals(locality, e.locality) && TextUtils.equals(street, e.street)
                && TextUtils.equals(poBox, e.poBox) && TextUtils.equals(province, e.province)
                && TextUtils.equals(postCode, e.postCode) && TextUtils.equals(label, e.label);
    }

    @Override
    public int hashCode() {
        return (region + "|" + locality + "|" + street + "|" + isOrganization).hashCode();
    }
}
