package com.pelrofen.camcard.cardholder;

/** One person that a LinkedIn search found: name, company and profile address. */
public class LinkedInSearchResult {
    public String firstName;
    public String lastName;
    public String company;
    public String profileUrl;
}
