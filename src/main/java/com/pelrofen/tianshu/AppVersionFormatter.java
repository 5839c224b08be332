package com.pelrofen.tianshu;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Encodes values (versions, accounts, tokens...) for the query strings of the cloud API. */
public class AppVersionFormatter {

    /** The value URL-encoded as UTF-8; null gives "". */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public static String format(String value) {
        return encode(value);
    }
}
