/*
 * Holds one address split into six immutable string parts; since all are plain strings, callers
 * must keep the constructor's order, extra street line first and country last.
 */
package com.pelrofen.cardedit;

/**
 * The parts of an address field, as the address editors show them.
 */
public class ExtraAddress {
    public final String streetExtra;
    public final String street;
    public final String city;
    public final String postCode;
    public final String state;
    public final String country;

    public ExtraAddress(String streetExtra, String street, String city, String postCode, String state,
                        String country) {
        this.streetExtra = streetExtra;
        this.street = street;
        this.city = city;
        this.postCode = postCode;
        this.state = state;
        this.country = country;
    }
}
