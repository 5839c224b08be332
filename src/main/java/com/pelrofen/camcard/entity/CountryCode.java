package com.pelrofen.camcard.entity;

/**
 * One country of the phone-number country chooser: its name, calling code and ISO code.
 */
public class CountryCode {

    private String country;
    private String code;
    private String ccIso;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCcIso() {
        return ccIso;
    }

    public void setCcIso(String ccIso) {
        this.ccIso = ccIso;
    }

    /** What the chooser's search matches (ArrayAdapter's filter): the name and the calling code that the row shows. */
    @Override
    public String toString() {
        return country + " " + code;
    }
}
