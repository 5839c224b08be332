/*
 * Static helpers that read vCard values back. They split structured values at unescaped ';', order
 * name parts into one display name, turn TYPE parameter lists into the phone and IM codes
 * VCardBuilder writes, and test text for printable ASCII. Every method works on its arguments
 * alone and keeps no state.
 */
package com.pelrofen.vcard;

import com.pelrofen.tianshu.common.AddressComponent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Value helpers of the vCard parser and entries.
 */
public class VCardUtils {

    // Phone types (the same codes as the card database and com.pelrofen.jcard.PhoneData).
    private static final int PHONE_HOME = 1;
    private static final int PHONE_MOBILE = 2;
    private static final int PHONE_WORK = 3;
    /**
     * The three fax codes come only from a FAX type, alone or together with HOME, WORK or OTHER.
     */
    private static final int PHONE_FAX_WORK = 4;
    private static final int PHONE_FAX_HOME = 5;
    private static final int PHONE_PAGER = 6;
    private static final int PHONE_OTHER = 7;
    private static final int PHONE_CAR = 9;
    private static final int PHONE_ISDN = 11;
    private static final int PHONE_OTHER_FAX = 13;

    /**
     * Splits a structured value at unescaped ';'. "\;" and "\\" give ';' and '\'; in vCard 3.0
     * "\n" gives a line break and "\," a comma as well.
     */
    public static List<String> constructListFromValue(final String value, final int vcardType) {
        final List<String> list = new ArrayList<String>();
        StringBuilder builder = new StringBuilder();
        // value must not be null, since length() is called on it.
        final int length = value.length();
        for (int i = 0; i < length; i++) {
            char ch = value.charAt(i);
            // A backslash that ends the string, or that comes before a char not handled here,
            // stays in the output. The next char is then read on its own, so in 2.1, "a\n" stays
            // "a\n".
            if (ch == '\\' && i < length - 1) {
                char next = value.charAt(i + 1);
                String unescaped = null;
                if (next == ';' || next == '\\') {
                    unescaped = String.valueOf(next);
                } else if (VCardConfig.isVersion30(vcardType)) {
                    if (next == 'n' || next == 'N') {
                        unescaped = "\n";
                    } else if (next == ',' || next == ':') {
                        unescaped = String.valueOf(next);
                    }
                }
                if (unescaped != null) {
                    builder.append(unescaped);
                    // Skips the escaped char so that an escaped ';' does not split the value. For
                    // example, "a\;b;c" gives ["a;b", "c"].
                    i++;
                    continue;
                }
                builder.append(ch);
            } else if (ch == ';') {
                list.add(builder.toString());
                builder = new StringBuilder();
            } else {
                builder.append(ch);
            }
        }
        // The last piece is always added, so the list is never empty: "" gives [""], and "a;"
        // gives ["a", ""].
        list.add(builder.toString());
        return list;
    }

    /**
     * Joins the name parts: western names as "prefix given middle family suffix" with spaces,
     * others as family, middle, given without spaces (prefix and suffix around them).
     */
    public static String constructNameFromElements(final int vcardType, final String familyName,
            final String middleName, final String givenName, final String prefix, final String suffix) {
        // Both family and given must pass isWestChars. Otherwise the parts are concatenated with
        // no separator, so family A with given B gives "AB".
        final boolean western = TextUtils.isWestChars(familyName) && TextUtils.isWestChars(givenName);
        final String[] parts = western
                ? new String[] { prefix, givenName, middleName, familyName, suffix }
                : new String[] { prefix, familyName, middleName, givenName, suffix };
        final StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (TextUtils.isEmpty(part)) {
                continue;
            }
            // Spaces go only between non-empty parts, so missing parts leave no double or edge
            // spaces.
            if (western && builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(part);
        }
        return builder.toString();
    }

    public static String constructNameFromElements(final int vcardType, final String familyName,
            final String middleName, final String givenName) {
        return constructNameFromElements(vcardType, familyName, middleName, givenName, null, null);
    }

    /**
     * The phone type of the TYPE values: an Integer type code, or the text of a custom label
     * (an X- type loses its prefix). Without any type the number counts as a home number.
     */
    public static Object getPhoneTypeFromStrings(Collection<String> types, String number) {
        int type = -1;
        String label = null;
        boolean isFax = false;
        if (types != null) {
            for (String typeString : types) {
                final String upper = typeString.toUpperCase();
                // PREF and VOICE say nothing about the kind of number and are skipped.
                if (upper.equals("PREF") || upper.equals("VOICE")) {
                    continue;
                } else if (upper.equals("HOME")) {
                    type = PHONE_HOME;
                } else if (upper.equals("WORK")) {
                    type = PHONE_WORK;
                } else if (upper.equals("CELL")) {
                    type = PHONE_MOBILE;
                } else if (upper.equals("FAX")) {
                    isFax = true;
                } else if (upper.equals("PAGER")) {
                    type = PHONE_PAGER;
                } else if (upper.equals("OTHER")) {
                    type = PHONE_OTHER;
                } else if (upper.equals("CAR")) {
                    type = PHONE_CAR;
                } else if (upper.equals("ISDN")) {
                    type = PHONE_ISDN;
                } else if (type < 0) {
                    label = upper.startsWith("X-") ? typeString.substring(2) : typeString;
                }
            }
        }
        // Example: ["FAX"] gives 5 (home fax), ["X-Lab"] gives "Lab", and no types gives 1.
        if (type < 0) {
            if (isFax) {
                return PHONE_FAX_HOME;
            }
            if (label != null) {
                return label;
            }
            return PHONE_HOME;
        }
        // FAX modifies only HOME, WORK and OTHER. For example, ["WORK", "FAX"] gives 4, while
        // ["CELL", "FAX"] stays 2.
        if (isFax) {
            if (type == PHONE_HOME) {
                type = PHONE_FAX_HOME;
            } else if (type == PHONE_WORK) {
                type = PHONE_FAX_WORK;
            } else if (type == PHONE_OTHER) {
                type = PHONE_OTHER_FAX;
            }
        }
        return type;
    }

    /**
     * The IM protocol named by the TYPE values (the codes of VCardEntry's X- IM properties), or 0
     * when none is named.
     */
    public static int getImProtocolFromStrings(Collection<String> types) {
        if (types == null) {
            return 0;
        }
        // The first type that names a protocol decides the result. For example, ["PREF", "X-QQ"]
        // gives 5, because PREF names none.
        for (String typeString : types) {
            String t = typeString.toUpperCase();
            if (t.startsWith("X-")) {
                t = t.substring(2);
            }
            if (t.equals("AIM")) {
                return 1;
            } else if (t.equals("MSN")) {
                return 2;
            } else if (t.equals("YAHOO")) {
                return 3;
            } else if (t.equals("SKYPE") || t.equals("SKYPE-USERNAME")) {
                return 4;
            } else if (t.equals("QQ")) {
                return 5;
            } else if (t.equals("GOOGLE-TALK") || t.equals("GTALK")) {
                return 6;
            } else if (t.equals("ICQ")) {
                return 7;
            } else if (t.equals("JABBER")) {
                return 8;
            }
        }
        return 0;
    }

    public static int getPhoneNumberFormat(final int vcardType) {
        // The Japanese format is used only when that flag is set. Every other type gets NANP.
        if ((vcardType & VCardConfig.FLAG_JAPANESE_PHONE_NUMBER_FORMAT) != 0) {
            return VCardConfig.PHONE_NUMBER_FORMAT_JAPAN;
        }
        return VCardConfig.PHONE_NUMBER_FORMAT_NANP;
    }

    /** Whether every char is printable ASCII, line breaks included. */
    public static boolean containsOnlyPrintableAscii(final String value) {
        if (value == null) {
            return true;
        }
        for (int i = 0; i < value.length(); i++) {
            final char ch = value.charAt(i);
            // Tabs and other control chars fail this test, but CR and LF pass.
            if (!((ch >= 0x20 && ch <= 0x7e) || ch == '\r' || ch == '\n')) {
                return false;
            }
        }
        return true;
    }

    /** Whether every char is printable ASCII with no line break. */
    public static boolean containsOnlyNonCrLfPrintableAscii(final String value) {
        if (value == null) {
            return true;
        }
        for (int i = 0; i < value.length(); i++) {
            final char ch = value.charAt(i);
            // Unlike containsOnlyPrintableAscii, CR and LF fail here. VCardBuilder relies on this
            // to send multi-line values to quoted-printable.
            if (ch < 0x20 || ch > 0x7e) {
                return false;
            }
        }
        return true;
    }

    /** One line of the address parts, in the order of AddressComponent. */
    public static String getFormatedAddress(String extendedAddress, String street, String locality,
            String region, String postalCode, String country) {
        // The callee takes street before extendedAddress, the reverse of this method's parameter
        // order.
        return AddressComponent.getFormatAddress(street, extendedAddress, locality, region,
                postalCode, country);
    }
}
