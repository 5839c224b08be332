/*
 * Builds shared cards in memory, converts them with fromSharedCard and stores them with
 * saveCardInGroup, then reads the card and data tables back through the content resolver. Each
 * test deletes the card it made by row id, since the provider's rows persist between tests. The
 * three tests cover a card with a name, company and phone, a card whose name array is empty, and a
 * card with a template id.
 */
package com.pelrofen.tsapp.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;

import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.jcard.NameData;
import com.pelrofen.jcard.OrganizationData;
import com.pelrofen.jcard.PhoneData;
import com.pelrofen.jcard.SharedCardInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

/** A card that someone shared is saved into the card holder as the save screen does it. */
@RunWith(RobolectricTestRunner.class)
public class SharedCardSaveTest {

    @Test
    public void aSharedCardBecomesACardOfTheHolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Starts from an empty JSON object and sets the fields directly afterwards.
        SharedCardInfo.CardInfoData shared = new SharedCardInfo.CardInfoData(new JSONObject());
        shared.name = new NameData[]{new NameData(null, "Lee", null, "Ann", null)};
        shared.org = new OrganizationData[]{new OrganizationData("Acme", null, "Engineer", 0, null)};
        shared.telephone = new PhoneData[]{new PhoneData("+1 555 0100", PhoneData.SUBTYPE_MOBILE, null)};

        // The returned row id must be positive before the tables are queried with it.
        long id = CardSyncHelper.saveCardInGroup(context, -1, CardSyncHelper.fromSharedCard(shared), 0, -1, false);

        assertTrue(id > 0);
        Set<String> values = new HashSet<>();
        // Collects data1 and data6 from every data row of the card into one set, so the phone and
        // the company are found whichever of the two columns holds them; null cells are added too.
        try (Cursor c = context.getContentResolver().query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                new String[]{"data1", "data6"}, "contact_id=" + id, null, null)) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
                values.add(c.getString(1));
            }
        }
        // The set's contents are the failure message, so a failing run shows what was stored.
        assertTrue(values.toString(), values.contains("+1 555 0100"));
        assertTrue(values.toString(), values.contains("Acme"));
        try (Cursor c = context.getContentResolver().query(ProviderSyncHelper.CardsColumns.CONTENT_URI,
                new String[]{"sync_state"}, "_id=" + id, null, null)) {
            assertTrue(c.moveToFirst());
            // a new card waits for its first upload
            assertEquals(1, c.getInt(0));
        }
        // the card database outlives a test
        context.getContentResolver().delete(ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, id), null, null);
    }

    /** A shared card whose name list is empty is saved with its phone. */
    @Test
    public void aSharedCardWithAnEmptyNameListIsSaved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedCardInfo.CardInfoData shared = new SharedCardInfo.CardInfoData(new JSONObject());
        // A zero-length array rather than null.
        shared.name = new NameData[0];
        shared.telephone = new PhoneData[]{new PhoneData("+1 555 0101", PhoneData.SUBTYPE_MOBILE, null)};

        long id = CardSyncHelper.saveCardInGroup(context, -1, CardSyncHelper.fromSharedCard(shared), 0, -1, false);

        // Only a positive row id is checked, which shows that saving did not fail on the empty
        // name list.
        assertTrue(id > 0);
        context.getContentResolver().delete(ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, id), null, null);
    }

    /** A shared card made from a template keeps its template id in one data row. */
    @Test
    public void aSharedCardKeepsItsTemplateOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedCardInfo.CardInfoData shared = new SharedCardInfo.CardInfoData(new JSONObject());
        shared.name = new NameData[]{new NameData(null, "Lee", null, "Ann", null)};
        // The template id is given as the string "2".
        shared.templateid = "2";

        long id = CardSyncHelper.saveCardInGroup(context, -1, CardSyncHelper.fromSharedCard(shared), 0, -1, false);

        try (Cursor c = context.getContentResolver().query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                new String[]{"data1"}, "contact_id=" + id + " AND content_mimetype=14", null, null)) {
            assertEquals(1, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals("2", c.getString(0));
        }
        context.getContentResolver().delete(ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, id), null, null);
    }
}
