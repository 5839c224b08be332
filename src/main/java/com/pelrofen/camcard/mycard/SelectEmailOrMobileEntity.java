package com.pelrofen.camcard.mycard;

import com.pelrofen.camcard.entity.CountryCode;

/**
 * A mail address or mobile number as the user picked or typed it: the number without its calling
 * code, and the country whose code it had (Util.parseMobile and its sisters fill it).
 */
public class SelectEmailOrMobileEntity {
    public String mData;
    public CountryCode mCountryCode;
}
