/*
 * Holds one synced contact for reading only: no constructor or setter here assigns the fields, so
 * a plain new instance returns 0 and null.
 */
package com.pelrofen.database.entitys;

/**
 * A stored synced contact: the id and each part of the contact as JSON text.
 */
public class ContactDataEntity {
    /**
     * Each getter below returns its field unchanged, so any part never filled comes back null and
     * must be checked before it is parsed as JSON.
     */
    private long id;
    private String name;
    private String title;
    private String phone;
    private String email;
    private String website;
    private String address;
    private String date;
    private String im;
    private String note;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getWebsite() {
        return website;
    }

    public String getAddress() {
        return address;
    }

    public String getDate() {
        return date;
    }

    public String getIm() {
        return im;
    }

    public String getNote() {
        return note;
    }
}
