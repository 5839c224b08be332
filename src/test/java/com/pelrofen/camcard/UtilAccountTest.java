/*
 * Backs Util's account queries with an in-memory SQLite provider registered under the app's
 * provider authority, and checks each answer as rows are added or changed. Rows are written
 * straight into the provider's database, so each assertion reads the current state through Util's
 * own queries. Every test begins with only the anonymous default account row that setUp inserts.
 */
package com.pelrofen.camcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.cloud.AppConfig;

import com.pelrofen.camcard.main.AppUrls;
import com.pelrofen.util.DownloadUrlUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Util's account state and own card, read from the card provider's accounts and cards. */
@RunWith(RobolectricTestRunner.class)
public class UtilAccountTest {

    /** The card provider's tables that Util reads, in memory: accounts, cards (contacts). */
    public static class CardTables extends ContentProvider {
        /**
         * Visible within the package so the tests can write rows without going through insert.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database that lasts as long as this provider object.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE accounts (_id INTEGER PRIMARY KEY, account_name TEXT, account_uid TEXT,"
                    + " account_state INTEGER DEFAULT 0, def_mycard INTEGER DEFAULT -1)");
            db.execSQL("CREATE TABLE cards (_id INTEGER PRIMARY KEY, sync_state INTEGER DEFAULT 1, ecardid TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The first path segment names the table. For .../cards/7 the query reads the cards
            // table with the selection "_id=7", which replaces any selection passed in.
            String table = uri.getPathSegments().get(0);
            if (uri.getPathSegments().size() > 1) {
                selection = "_id=" + Long.parseLong(uri.getLastPathSegment());
            }
            return db.query(table, projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the uri. SQLiteDatabase.insert returns -1 on failure,
            // which gives .../-1.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert(uri.getLastPathSegment(), null, values)));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Only the table segment is used, so an id on the uri does not narrow the update.
            return db.update(uri.getPathSegments().get(0), values, selection, args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes nothing and reports zero rows.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    Context context;
    CardTables tables;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Robolectric creates the provider, runs onCreate and registers it under this authority,
        // so Util's resolver calls reach these tables.
        tables = Robolectric.setupContentProvider(CardTables.class, context.getPackageName() + ".provider");
        // The anonymous default account has no name, state -1 and no own card (-1).
        account("noaccount@default", null, -1, -1);
    }

    void account(String uid, String name, int state, long myCard) {
        ContentValues v = new ContentValues();
        v.put("account_uid", uid);
        v.put("account_name", name);
        v.put("account_state", state);
        v.put("def_mycard", myCard);
        tables.db.insert("accounts", null, v);
    }

    @Test
    public void accountStateAndOwnCardFollowTheAccountRows() {
        assertTrue(Util.isNotLoggedIn(context));
        assertTrue(Util.isAnonymousUser(context));
        assertFalse(Util.hasAccount(context));
        assertEquals(-1, Util.getMyCardId(context));

        // a logged-in account (state 1) is the current one, with its own card
        account("u1", "a@b.example", 1, 7);
        // Card 7 is the account's def_mycard, with sync_state 0 and ecard id e7.
        tables.db.execSQL("INSERT INTO cards (_id, sync_state, ecardid) VALUES (7, 0, 'e7')");
        assertFalse(Util.isNotLoggedIn(context));
        assertFalse(Util.isAnonymousUser(context));
        assertTrue(Util.hasAccount(context));
        assertEquals("a@b.example", Util.getAccountEmail(context));
        assertEquals(7, Util.getMyCardId(context));
        assertEquals("e7", Util.getEcardId(context));
        // With sync_state 2 the card still counts when the flag is false, but the call gives -1
        // when the flag is true.
        tables.db.execSQL("UPDATE cards SET sync_state=2 WHERE _id=7");
        assertEquals(7, Util.getMyCardId(context, false));
        assertEquals(-1, Util.getMyCardId(context, true));

        // waiting for a new login (state 2): logged out, but not the anonymous default account
        tables.db.execSQL("UPDATE accounts SET account_state=2 WHERE account_uid='u1'");
        assertTrue(Util.isNotLoggedIn(context));
        assertFalse(Util.isAnonymousUser(context));
    }

    @Test
    public void aFilesDownloadLinkComesFromTheDefaultServerWhileLoggedOut() {
        // Loads the bundled raw config into the AppConfig singleton before any download URL is
        // built.
        AppConfig.getInstance().load(context.getResources().openRawResource(com.pelrofen.BCRLite.R.raw.config));
        assertTrue(DownloadUrlUtil.getDownloadUrl(context, "k1").startsWith(AppUrls.getBaseUrl() + "/downfile?sig_key="));
        // An empty key gives no URL at all.
        assertEquals(null, DownloadUrlUtil.getDownloadUrl(context, ""));
    }
}
