package com.pelrofen.vcard;

/**
 * Keys of the name parts handed to the vCard builder (7 is the prefix, 8 the suffix).
 */
public class Contacts {

    public static final class StructuredName {
        public static final int DISPLAY_NAME = 1;
        public static final int GIVEN_NAME = 2;
        public static final int FAMILY_NAME = 3;
        public static final int MIDDLE_NAME = 5;
    }
}
