package com.pelrofen.camcard.contactsync.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** A synced contact entry made from a type code is labelled with the name of its own code. */
public class ContactSyncEntryLabelTest {

    @Test
    public void typeCodeGivesTheLabelOfTheEntrysOwnTypes() {
        assertEquals("HOME", new ContactSyncPhoneData(ContactSyncPhoneData.SUBTYPE_HOME, "123").getLabel());
        // The same code means different things for different entries.
        assertEquals("BIRTHDAY", new ContactSyncEventData(3, "2000-01-01").getLabel());
        assertEquals("OTHER", new ContactSyncAddressData(3, "Main St").getLabel());
        assertNull(new ContactSyncEmailData(99, "a@b.c").getLabel());
        assertEquals("a@b.c", new ContactSyncEmailData(99, "a@b.c").getValue());
    }
}
