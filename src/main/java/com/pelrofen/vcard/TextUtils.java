package com.pelrofen.vcard;

/**
 * Text checks of the vCard code, usable without the Android framework.
 */
public class TextUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /** Same text, or both null. */
    public static boolean equals(CharSequence a, CharSequence b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a.length() != b.length()) {
            return false;
        }
        if (a instanceof String && b instanceof String) {
            return a.equals(b);
        }
        return a.toString().equals(b.toString());
    }

    /**
     * Whether the text starts with a western character (below U+2000); null or empty counts as
     * western.
     */
    public static boolean isWestChars(String s) {
        if (s == null || s.length() == 0) {
            return true;
        }
        return s.charAt(0) < 0x2000;
    }
}
