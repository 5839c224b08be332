package com.pelrofen.camcard.entity;

import com.pelrofen.vcard.VCardConfig;
import com.pelrofen.vcard.VCardUtils;

/**
 * A name from its five parts, shown as one text: western names "prefix given middle family
 * suffix", others family first without spaces.
 */
public class ContactName {

    private final String prefix;
    private final String givenName;
    private final String middleName;
    private final String familyName;
    private final String suffix;

    public ContactName(String prefix, String givenName, String middleName, String familyName, String suffix) {
        this.prefix = prefix;
        this.givenName = givenName;
        this.middleName = middleName;
        this.familyName = familyName;
        this.suffix = suffix;
    }

    public String getDisplayName() {
        return VCardUtils.constructNameFromElements(VCardConfig.VCARD_TYPE_DEFAULT, familyName,
                middleName, givenName, prefix, suffix);
    }
}
