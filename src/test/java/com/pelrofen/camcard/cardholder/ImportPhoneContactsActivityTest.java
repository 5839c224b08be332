/*
 * Registers PhoneContacts, an in-memory SQLite provider, under the contacts authority, so
 * ImportPhoneContactsActivity reads from it one contact with a name, a mobile number and a Skype
 * account. The test grants the contacts permission and hands the activity the permission result
 * itself. It then picks the only list row, presses save and idles the main looper until the
 * activity finishes. Finally, the card holder's data rows must put the name and the number on one
 * card and keep the Skype protocol.
 */
package com.pelrofen.camcard.cardholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.provider.ProviderSyncHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Contacts of the phone's address book that the user picks become cards. */
@RunWith(RobolectricTestRunner.class)
public class ImportPhoneContactsActivityTest {

    /** The phone's address book: its contacts and data tables, one contact with a name and a mobile; the rows written to it are kept. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Every inserted ContentValues is kept here in order. The list is static, so it outlives
         * the provider instance and collects across tests in the same run. CopyOnWriteArrayList
         * lets other threads add to it without locking.
         */
        public static final List<ContentValues> written = new CopyOnWriteArrayList<>();
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // SQLiteDatabase.create(null) opens a database held only in memory, so each provider
            // instance starts from the same rows.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE contacts (_id INTEGER, display_name TEXT, lookup TEXT)");
            // The data columns carry no type, so each keeps text or numbers as given, such as
            // data2 holding the phone type 2 beside data1's number.
            db.execSQL("CREATE TABLE data (contact_id INTEGER, raw_contact_id INTEGER, mimetype TEXT, data1, data2, data3,"
                    + " data4, data5, data6, data7, data8, data9, data10, data15)");
            db.execSQL("INSERT INTO contacts VALUES (7, 'Ann Lee', '7')");
            String row = "INSERT INTO data (contact_id, raw_contact_id, mimetype, data1, data2, data3) VALUES (7, 7, ?, ?, ?, ?)";
            db.execSQL(row, new Object[] {ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Ann Lee", "Ann", "Lee"});
            // Phone type 2 is Android's mobile type; data3, the custom label, stays null.
            db.execSQL(row, new Object[] {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "5550100", 2, null});
            db.execSQL("INSERT INTO data (contact_id, raw_contact_id, mimetype, data1, data5) VALUES (7, 7, ?, 'ann.lee', ?)",
                    new Object[] {ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE});
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The first path segment is used as the table name, so a contacts URI reads the
            // contacts table and a data URI reads the data table; grouping and having are not
            // passed on.
            return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            written.add(values);
            // The returned id is the list's size after the add, so inserts get 1, 2, 3 and so on
            // across the whole static list.
            return ContentUris.withAppendedId(uri, written.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The card that holds the field. */
    private static long card(Application app, int mimetype, String value) {
        // Returns the contact_id of the first card data row with that mimetype and data1 value, or
        // -1 when none matches; the try block closes the cursor.
        try (Cursor c = app.getContentResolver().query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, new String[] {"contact_id"},
                "content_mimetype=? AND data1=?", new String[] {String.valueOf(mimetype), value}, null)) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    @Test
    public void aPickedPhoneContactBecomesACard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // allowed on an earlier visit
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registers PhoneContacts under ContactsContract.AUTHORITY, so the activity's address-book
        // queries reach the in-memory tables above.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        // as the add-card screen opens it
        Intent intent = new Intent(app, ImportPhoneContactsActivity.class).putExtra("ImportPhoneContactsActivity.intent_default_category_id", -1L);
        ImportPhoneContactsActivity activity = Robolectric.buildActivity(ImportPhoneContactsActivity.class, intent).setup().get();
        // the system's answer, at once for a permission allowed before
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.READ_CONTACTS}, new int[] {PackageManager.PERMISSION_GRANTED});
        ListView list = activity.findViewById(R.id.importListView);
        // The list shows one row because the contacts table holds the single contact with _id 7.
        assertEquals(1, list.getAdapter().getCount());

        shadowOf(list).performItemClick(0);
        activity.findViewById(R.id.importSaveButton).performClick();
        // Waits up to 1250 passes of 20 ms, about 25 seconds, for the save to finish the activity;
        // each pass idles the main looper so that work posted from the import's thread runs.
        for (int i = 0; i < 1250 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The name's row must exist with a positive card id, and the phone number's row must name
        // the same card.
        long card = card(app, 1, "Ann Lee");
        assertTrue(card > 0);
        assertEquals(card, card(app, 2, "5550100"));
        // the Skype account keeps its protocol (the card data counts IM protocols from 1, AIM)
        try (Cursor c = app.getContentResolver().query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, new String[] {"data2"},
                "content_mimetype=6 AND data1='ann.lee'", null, null)) {
            assertTrue(c.moveToFirst());
            // Android's Im.PROTOCOL_SKYPE is 3, counted from AIM at 0, so the card data's count
            // from 1 makes it 4.
            assertEquals(4, c.getInt(0));
        }
    }
}
