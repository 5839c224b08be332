package com.pelrofen.vcard;

/**
 * The vCard type flags: the low two bits give the version (0 is 2.1, 1 is 3.0), higher bits the
 * variants.
 */
public class VCardConfig {

    public static final int VERSION_MASK = 3;
    public static final int FLAG_V21 = 0;
    public static final int FLAG_V30 = 1;
    public static final int FLAG_DOCOMO = 0x20000000;
    public static final int FLAG_REFRAIN_PHONE_NUMBER_FORMATTING = 0x02000000;
    public static final int FLAG_JAPANESE_PHONE_NUMBER_FORMAT = 0x04000000;

    /** vCard 2.1, generic, UTF-8. */
    public static final int VCARD_TYPE_DEFAULT = 0xC0000000;

    /** Whether X-IS-CREATE-TIME values are whole milliseconds (else seconds with a fraction). */
    public static final boolean SUPPORT_TIME_MS = false;

    /** Phone number formats of VCardUtils.getPhoneNumberFormat. */
    public static final int PHONE_NUMBER_FORMAT_NANP = 1;
    public static final int PHONE_NUMBER_FORMAT_JAPAN = 2;

    public static boolean isVersion21(int vcardType) {
        return (vcardType & VERSION_MASK) == FLAG_V21;
    }

    public static boolean isVersion30(int vcardType) {
        return (vcardType & VERSION_MASK) == FLAG_V30;
    }

    public static boolean isDoCoMo(int vcardType) {
        return (vcardType & FLAG_DOCOMO) != 0;
    }

    public static boolean refrainPhoneNumberFormatting(int vcardType) {
        return (vcardType & FLAG_REFRAIN_PHONE_NUMBER_FORMATTING) != 0;
    }
}
