package com.android.bcr;

/**
 * An address line; the post code line that follows it is attached here instead of being listed.
 */
public class AddressContactItem extends ContactItem {
    public ContactItem postCodeItem;
}
