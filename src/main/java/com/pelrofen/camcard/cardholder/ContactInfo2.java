/*
 * A plain holder for one contact's fields; source and vCardEntry start as null.
 */
package com.pelrofen.camcard.cardholder;

import com.pelrofen.vcard.VCardEntry;

public class ContactInfo2 {
        public String company;
        public String email;
        public String name;
        public String phone;
        public String source = null;
        public int type;
        public VCardEntry vCardEntry = null;
    }
