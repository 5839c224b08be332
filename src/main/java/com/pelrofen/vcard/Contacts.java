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

    // The type codes that VCardEntry gives each kind of field; the card templates name them
    // (VCardFieldExtractor reads them as Contacts$Kind.TYPE_...).
    public static final class Phone {
        public static final int TYPE_MOBILE = 2;
        public static final int TYPE_WORK = 3;
        public static final int TYPE_FAX_WORK = 4;
    }

    public static final class Email {
        public static final int TYPE_WORK = 2;
    }

    public static final class Organization {
        public static final int TYPE_WORK = 1;
    }

    public static final class StructuredPostal {
        public static final int TYPE_WORK = 2;
    }

    public static final class Website {
        public static final int TYPE_WORK = 5;
    }
}
