/*
 * Background job that fills the activity's two counts and then posts message 21 to its handler, so
 * the UI side reads contactCount and uploadCount only after both are set.
 */
package com.pelrofen.camcard.contactsync;

import com.pelrofen.camcard.contactsync.data.ContactSyncData;

import java.util.List;

/** Counts the device contacts, and those with a phone number, off the main thread (21). */
class LocalContactCountTask implements Runnable {
    private final ContactSyncActivity activity;

    LocalContactCountTask(ContactSyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        List<ContactSyncData> contacts = activity.syncHelper.getLocalContacts();
        int withPhone = 0;
        for (ContactSyncData contact : contacts) {
            if (!contact.getPhone().isEmpty()) {
                withPhone++;
            }
        }
        // contactCount comes from a separate count query, not from the list's size, while
        // uploadCount counts only contacts whose phone text is non-empty; for example, 5 contacts
        // with 3 numbers give 3.
        activity.contactCount = activity.syncHelper.countLocalContacts();
        activity.uploadCount = withPhone;
        activity.syncHandler.sendEmptyMessage(21);
    }
}
