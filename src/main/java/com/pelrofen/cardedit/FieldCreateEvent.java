package com.pelrofen.cardedit;

/**
 * Posted by the create-field screen when a new field is confirmed; the fields fragment adds a
 * field view from it. An address carries its parts, every other type a content and an extra.
 */
public class FieldCreateEvent {
    public final PersonalInfoManager.ContactType contactType;
    public String content;
    public String extra;
    public String street;
    public String extendedAddress;
    public String locality;
    public String region;
    public String postalCode;
    public String country;

    public FieldCreateEvent(PersonalInfoManager.ContactType contactType, String content, String extra) {
        this.contactType = contactType;
        this.content = content;
        this.extra = extra;
    }

    public FieldCreateEvent(PersonalInfoManager.ContactType contactType, String street, String extendedAddress,
                            String locality, String region, String postalCode, String country) {
        this.contactType = contactType;
        this.street = street;
        this.extendedAddress = extendedAddress;
        this.locality = locality;
        this.region = region;
        this.postalCode = postalCode;
        this.country = country;
    }
}
