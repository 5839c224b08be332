/*
 * Reads, writes and deletes device contacts through the ContactsContract provider for contact
 * backups. getLocalContacts merges the Data rows of each raw contact into one ContactSyncData;
 * saveContacts turns each entry back into one batch that inserts a raw contact and then one data
 * row per field; deleteLocalContacts removes contacts by lookup key. getInstance returns one
 * shared instance and clears the cancel flag on every call, so cancel affects only a write or
 * delete that is already running, between two contacts.
 */
package com.pelrofen.camcard.contactsync;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.pelrofen.camcard.contactsync.data.ContactSyncAddressData;
import com.pelrofen.camcard.contactsync.data.ContactSyncData;
import com.pelrofen.camcard.contactsync.data.ContactSyncEmailData;
import com.pelrofen.camcard.contactsync.data.ContactSyncEventData;
import com.pelrofen.camcard.contactsync.data.ContactSyncImData;
import com.pelrofen.camcard.contactsync.data.ContactSyncNameData;
import com.pelrofen.camcard.contactsync.data.ContactSyncPhoneData;
import com.pelrofen.camcard.contactsync.data.ContactSyncTitleData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device contacts of a contact backup: counts and reads them for an upload, writes a restored
 * backup and removes the contacts it replaces. A running write or delete stops between contacts
 * once cancel is called.
 */
public class ContactSyncManager {
    private static ContactSyncManager instance;
    private final Context context;
    /**
     * Volatile so a cancel made on another thread is seen by the loop that is running.
     */
    private volatile boolean cancelled;

    /** Progress (0 to 100) of a write or delete, and its failure. */
    public interface ProgressListener {
        void onProgress(int progress);

        void onError();
    }

    private ContactSyncManager(Context context) {
        // The application context is kept, so the static instance holds no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized ContactSyncManager getInstance(Context context) {
        if (instance == null) {
            instance = new ContactSyncManager(context);
        }
        // Fetching the instance again while a loop still runs also clears a cancel made just
        // before.
        instance.cancelled = false;
        return instance;
    }

    public void cancel() {
        cancelled = true;
    }

    public int countLocalContacts() {
        // Counts aggregated contacts, not raw contacts; a null cursor counts as 0.
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID}, null, null, null);
        if (cursor == null) {
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Uses the context it is given, not the stored one; one lookup key per aggregated contact, and
     * an empty list when the query fails.
     */
    public List<String> getLocalLookupKeys(Context context) {
        List<String> keys = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.LOOKUP_KEY}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                keys.add(cursor.getString(0));
            }
            cursor.close();
        }
        return keys;
    }

    /** The device contacts as backup entries, one per raw contact. */
    public List<ContactSyncData> getLocalContacts() {
        // Keyed by raw contact id; rows come sorted by RAW_CONTACT_ID, so entries keep ascending
        // id order and the rows of one raw contact merge into one entry.
        Map<Long, ContactSyncData> contacts = new LinkedHashMap<>();
        // Column positions used below: 0 raw id, 1 mime type, 2 DATA1, 3 DATA2, 4 DATA3, 5 DATA4,
        // 6 DATA5, 7 DATA9.
        Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Data.MIMETYPE,
                        ContactsContract.Data.DATA1, ContactsContract.Data.DATA2, ContactsContract.Data.DATA3,
                        ContactsContract.Data.DATA4, ContactsContract.Data.DATA5, ContactsContract.Data.DATA9},
                null, null, ContactsContract.Data.RAW_CONTACT_ID);
        if (cursor == null) {
            return new ArrayList<>();
        }
        while (cursor.moveToNext()) {
            long id = cursor.getLong(0);
            ContactSyncData contact = contacts.get(id);
            if (contact == null) {
                contact = new ContactSyncData();
                contact.setIdentify_id(String.valueOf(id));
                contacts.put(id, contact);
            }
            String mime = cursor.getString(1);
            String value = cursor.getString(2);
            // For phone, email, postal and event rows DATA2 holds the type code, and 0 means a
            // custom type whose text is in DATA3 (label).
            int type = cursor.getInt(3);
            String label = cursor.getString(4);
            if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
                contact.setName(new ContactSyncNameData(cursor.getString(3), cursor.getString(6),
                        cursor.getString(4), cursor.getString(4), cursor.getString(3), cursor.getString(5), null));
            } else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mime)) {
                // Type 0 keeps the custom label text; any other type code is stored as the number.
                contact.getPhone().add(type == 0 ? new ContactSyncPhoneData(label, value) : new ContactSyncPhoneData(type, value));
            } else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mime)) {
                contact.getEmail().add(type == 0 ? new ContactSyncEmailData(label, value) : new ContactSyncEmailData(type, value));
            } else if (ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mime)) {
                contact.getAddress().add(type == 0 ? new ContactSyncAddressData(label, value) : new ContactSyncAddressData(type, value));
            } else if (ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE.equals(mime)) {
                contact.getDate().add(type == 0 ? new ContactSyncEventData(label, value) : new ContactSyncEventData(type, value));
            } else if (ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE.equals(mime)) {
                // IM and organization rows ignore the type code; IM keeps DATA3 as its label, and
                // organization takes its title from DATA4 and its department from DATA5.
                ContactSyncImData im = new ContactSyncImData();
                im.setValue(value);
                im.setLabel(label);
                contact.getIm().add(im);
            } else if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mime)) {
                ContactSyncTitleData title = new ContactSyncTitleData();
                title.setCompany(value);
                title.setTitle(cursor.getString(5));
                title.setDepart(cursor.getString(6));
                contact.getTitle().add(title);
            } else if (ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(mime)) {
                contact.getWebsite().add(value);
            } else if (ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(mime)) {
                // A later note row of the same raw contact replaces an earlier one; the name
                // behaves the same way.
                contact.setNote(value);
            }
        }
        cursor.close();
        // A new list of the entries in the map's insertion order.
        return new ArrayList<>(contacts.values());
    }

    /** Writes the contacts of a backup to the device; false when a write failed. */
    public boolean saveContacts(List<ContactSyncData> contacts, Context context) {
        ContentResolver resolver = context.getContentResolver();
        try {
            // Each contact is its own applyBatch, so contacts written before a cancel or a failure
            // stay on the device.
            for (ContactSyncData contact : contacts) {
                if (cancelled) {
                    // A cancel returns false, the same as a failure.
                    return false;
                }
                resolver.applyBatch(ContactsContract.AUTHORITY, buildInsert(contact));
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Removes the device contacts with these lookup keys, reporting the progress. */
    public void deleteLocalContacts(Context context, ProgressListener listener, List<String> lookupKeys) {
        ContentResolver resolver = context.getContentResolver();
        int done = 0;
        try {
            // Progress is done*100/size in integer division, so 3 keys report 33, 66, 100; an
            // empty list reports nothing.
            for (String key : lookupKeys) {
                if (cancelled) {
                    // A cancel ends quietly, with neither 100 nor onError reported.
                    return;
                }
                resolver.delete(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, key), null, null);
                done++;
                listener.onProgress(done * 100 / lookupKeys.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The first failure ends the loop; contacts already deleted stay deleted.
            listener.onError();
        }
    }

    private static ArrayList<ContentProviderOperation> buildInsert(ContactSyncData contact) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // This raw contact insert must stay first, because row() back-references operation 0 for
        // each data row's RAW_CONTACT_ID; it is created with no account type or name.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
        ContactSyncNameData name = contact.getName();
        if (name != null) {
            ops.add(row(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, name.getFirst())
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, name.getMiddle())
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, name.getLast()).build());
        }
        for (ContactSyncPhoneData phone : contact.getPhone()) {
            ops.add(labelled(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone.getValue(), phone.getLabel(), ContactSyncPhoneData.class));
        }
        for (ContactSyncEmailData email : contact.getEmail()) {
            ops.add(labelled(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, email.getValue(), email.getLabel(), ContactSyncEmailData.class));
        }
        for (ContactSyncAddressData address : contact.getAddress()) {
            ops.add(labelled(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, address.getValue(), address.getLabel(), ContactSyncAddressData.class));
        }
        for (ContactSyncEventData event : contact.getDate()) {
            ops.add(labelled(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE, event.getValue(), event.getLabel(), ContactSyncEventData.class));
        }
        for (ContactSyncImData im : contact.getIm()) {
            ops.add(labelled(ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE, im.getValue(), im.getLabel(), ContactSyncImData.class));
        }
        for (ContactSyncTitleData title : contact.getTitle()) {
            ops.add(row(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, title.getCompany())
                    .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, title.getTitle())
                    .withValue(ContactsContract.CommonDataKinds.Organization.DEPARTMENT, title.getDepart()).build());
        }
        for (String website : contact.getWebsite()) {
            ops.add(row(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Website.URL, website).build());
        }
        // Only the note is skipped when empty; the other fields get a row for every entry in their
        // lists.
        if (!TextUtils.isEmpty(contact.getNote())) {
            ops.add(row(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Note.NOTE, contact.getNote()).build());
        }
        return ops;
    }

    private static ContentProviderOperation.Builder row(String mimeType) {
        // An insert into Data tied to the raw contact that operation 0 of the same batch creates;
        // callers add the field values and build it.
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType);
    }

    /**
     * A row of a kind: a label that names one of the entry class's SUBTYPE_ codes (as typeToLabel
     * gives it) is written as that type, any other as a custom label (type 0).
     */
    private static ContentProviderOperation labelled(String mimeType, String value, String label, Class<?> entry) {
        int type = 0;
        try {
            // Reads a public static int named SUBTYPE_ plus the label from the entry class, so the
            // label WORK reads SUBTYPE_WORK when that class declares it; if there is no such
            // field, getField throws and the type stays 0.
            type = entry.getField("SUBTYPE_" + label).getInt(null);
        } catch (Exception e) {
            // a label of the user's own
        }
        return row(mimeType).withValue(ContactsContract.Data.DATA1, value)
                .withValue(ContactsContract.Data.DATA2, type)
                .withValue(ContactsContract.Data.DATA3, type == 0 ? label : null).build();
    }
}
