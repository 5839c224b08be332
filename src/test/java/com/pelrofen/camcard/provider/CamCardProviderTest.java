/*
 * Every check goes through the application's ContentResolver, so the provider is reached by URI
 * just as app code reaches it. Rows are written with values() and read back with one() or count().
 * Tests read the ids the provider assigns from the returned URIs with ContentUris.parseId and then
 * use those ids in their selections. Selections are plain SQL strings with no selection arguments,
 * and each helper closes the cursor it opens.
 */
package com.pelrofen.camcard.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.cardinfo.data.NotesContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The card holder's provider: the fields it fills on insert, the rows a deleted card takes along, groups' counts, notes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelrofen.BCRLite.CCApplication.class)
public class CamCardProviderTest {
    /**
     * A field initializer, so it runs again for every test instance that JUnit creates.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Turns alternating column and value arguments into ContentValues, so values("a", 1, "b", "x")
     * gives a="1" and b="x". Every value is stored as its String form, which leaves conversion to
     * the provider's column types. An odd number of arguments throws
     * ArrayIndexOutOfBoundsException at pairs[i + 1], and a non-String key throws
     * ClassCastException.
     */
    private static ContentValues values(Object... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return v;
    }

    /**
     * Returns the first row's value of the one projected column, or null when nothing matches. A
     * stored null also comes back as null, so a caller cannot tell the two cases apart.
     */
    private String one(Uri uri, String column, String where) {
        try (Cursor c = resolver.query(uri, new String[] {column}, where, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * A null projection asks for every column, and only the number of matching rows is used.
     */
    private int count(Uri uri, String where) {
        try (Cursor c = resolver.query(uri, null, where, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void cardsGetSyncFieldsAndTakeTheirDataAndGroupLinksAlongWhenDeleted() {
        Uri cards = ProviderSyncHelper.CardsColumns.CONTENT_URI;
        // The card with recognize_state 4 and sync_state 1 is expected to get a sync cid, a
        // created date and the current account id from the provider.
        Uri card = resolver.insert(cards, values("recognize_state", 4, "sync_state", 1));
        long id = ContentUris.parseId(card);
        assertNotNull(one(card, "sync_cid", null));
        assertNotNull(one(card, "created_date", null));
        // The account id is read from the application, so the assertion follows whichever account
        // is current.
        long account = ((BcrApplication) RuntimeEnvironment.getApplication()).getCurrentAccountId();
        assertEquals(String.valueOf(account), one(card, "sync_account_id", null));
        // A card inserted with only cardtype 1 is expected to get no sync cid.
        assertNull(one(resolver.insert(cards, values("cardtype", 1)), "sync_cid", null));

        // The data row goes in through the person URI with the card id appended and is expected to
        // be stored with contact_id equal to that id, which the query by contact_id relies on.
        resolver.insert(ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, id),
                values("content_mimetype", 2, "data1", "+44 20 7946 0000"));
        assertEquals("+44 20 7946 0000", one(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, "data1",
                "contact_id=" + id));
        Uri group = resolver.insert(ProviderSyncHelper.GroupsColumns.CONTENT_URI, values("group_name", "Engineers"));
        assertNotNull(one(group, "sync_gid", null));
        resolver.insert(ProviderSyncHelper.RelationshipColumns.CONTENT_URI,
                values("contact_id", id, "group_id", ContentUris.parseId(group)));
        String groupRow = "_id=" + ContentUris.parseId(group);
        // The count view reports linked cards as text in a COUNT column, so one link reads "1".
        assertEquals("1", one(ProviderSyncHelper.GroupsCountColumns.CONTENT_URI, "COUNT", groupRow));

        assertEquals(1, resolver.delete(card, null, null));
        assertEquals(0, count(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, "contact_id=" + id));
        assertEquals(0, count(ProviderSyncHelper.RelationshipColumns.CONTENT_URI, "contact_id=" + id));
        // Reading "0" rather than null also shows that the group row itself survives the card's
        // delete.
        assertEquals("0", one(ProviderSyncHelper.GroupsCountColumns.CONTENT_URI, "COUNT", groupRow));
    }

    /** The failed-cards list keeps its caller's filter, as the one that leaves out the user's own card. */
    @Test
    public void failedCardsKeepTheCallersFilter() {
        Uri cards = ProviderSyncHelper.CardsColumns.CONTENT_URI;
        long own = ContentUris.parseId(resolver.insert(cards, values("recognize_state", 2, "sync_state", 1)));
        resolver.insert(cards, values("recognize_state", 2, "sync_state", 1));
        // Two cards are inserted with the same states, and the expected 1 shows that the NOT IN
        // filter left out the own card.
        assertEquals(1, count(ProviderSyncHelper.CardDataAllColumns.FAIL_URI, "(_id NOT IN (" + own + "))"));
    }

    @Test
    public void schemaSeedsTheDefaultAccountAndDeletedGroupsDropTheirLinks() {
        // The seeded account row is read as text, so its state of -1 is compared as "-1".
        assertEquals("-1", one(ProviderSyncHelper.AccountsColumns.CONTENT_URI, "account_state",
                "account_uid='noaccount@default'"));
        Uri group = resolver.insert(ProviderSyncHelper.GroupsColumns.CONTENT_URI, values("group_name", "Suppliers"));
        long groupId = ContentUris.parseId(group);
        // Contact id 3 is not a card made by this test, because only the group side of the link
        // matters here.
        resolver.insert(ProviderSyncHelper.RelationshipColumns.CONTENT_URI, values("contact_id", 3, "group_id", groupId));
        assertEquals(1, resolver.delete(group, null, null));
        assertEquals(0, count(ProviderSyncHelper.RelationshipColumns.CONTENT_URI, "group_id=" + groupId));
    }

    @Test
    public void notesUpdateAndDeleteByIdAndUnknownTablesAreRefused() {
        Uri note = resolver.insert(NotesContract.notesUri, values("contact_id", 7, "type", 1, "data1", "met at the fair"));
        // The update goes through the note's own URI with no selection, and exactly one row is
        // expected to change.
        assertEquals(1, resolver.update(note, values("data1", "call back"), null, null));
        assertEquals("call back", one(NotesContract.notesUri, "data1", "contact_id=7"));
        assertEquals(1, resolver.delete(note, null, null));
        assertEquals(0, count(NotesContract.notesUri, "contact_id=7"));
        // The AssertionError is not an SQLException, so the catch does not swallow it and the test
        // fails if the insert succeeds.
        try {
            resolver.insert(Uri.parse("content://" + ProviderSyncHelper.authority + "/nothing"), values("a", 1));
            throw new AssertionError("insert into an unknown table");
        } catch (SQLException expected) {
        }
    }
}
