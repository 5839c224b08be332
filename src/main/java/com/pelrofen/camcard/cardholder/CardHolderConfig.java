package com.pelrofen.camcard.cardholder;

import com.pelrofen.camcard.data.GrayTestInfo;

/**
 * The card holder's settings: the authority of the edition's old card-holder provider, set by the
 * application before any provider is used, and the last gray-test switches read from the server.
 */
public class CardHolderConfig {

    public static final int DEFAULT_VALUE = 0;

    public static final CardHolderConfig sInstance = new CardHolderConfig();

    private static String authority;

    public GrayTestInfo grayTestInfo;

    public static void setAuthority(String value) {
        authority = value;
    }

    public static String getAuthority() {
        return authority;
    }
}
