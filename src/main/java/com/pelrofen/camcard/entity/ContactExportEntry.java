package com.pelrofen.camcard.entity;

import com.pelrofen.camcard.cardinfo.data.PostalAddressEntry;

import java.util.ArrayList;

/**
 * One card's row of the spreadsheet export: the name parts with their pinyin, and each other
 * column's text, several values one per line.
 */
public class ContactExportEntry {

    public String createdDate;
    public String firstName;
    public String firstNamePinyin;
    public String otherFirstName;
    public String otherFirstNamePinyin;
    public String lastName;
    public String lastNamePinyin;
    public String otherLastName;
    public String otherLastNamePinyin;
    public String nickname;

    public StringBuffer company = new StringBuffer();
    public StringBuffer department = new StringBuffer();
    public StringBuffer jobTitle = new StringBuffer();
    public StringBuffer phone = new StringBuffer();
    public StringBuffer email = new StringBuffer();
    public StringBuffer address = new StringBuffer();
    public StringBuffer web = new StringBuffer();
    public StringBuffer im = new StringBuffer();
    public StringBuffer sns = new StringBuffer();
    public StringBuffer birthday = new StringBuffer();
    public StringBuffer anniversary = new StringBuffer();
    public StringBuffer groups = new StringBuffer();
    public StringBuffer notes = new StringBuffer();

    /** Addresses and organizations, each kept once. */
    public ArrayList<PostalAddressEntry> addresses = new ArrayList<PostalAddressEntry>();
    public ArrayList<PostalAddressEntry> organizations = new ArrayList<PostalAddressEntry>();
}
