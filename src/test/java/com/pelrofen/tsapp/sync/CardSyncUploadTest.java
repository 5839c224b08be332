/*
 * Tests the card side of cloud sync directly against the card provider, with no server involved.
 * It checks which rows ContactSync.listFiles puts into the upload batch, and how
 * ProviderSyncHelper.updateSyncState combines a new change with a card's current sync_state. The
 * helpers insert minimal rows holding only sync_cid and sync_state, read single columns back by
 * id, and delete the rows each test made.
 */
package com.pelrofen.tsapp.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.tianshu.CloudFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/** The card side of the cloud sync: which cards go up in the next batch, and how edits meet a sync. */
@RunWith(RobolectricTestRunner.class)
public class CardSyncUploadTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    private long card(String cid, int syncState) {
        ContentValues values = new ContentValues();
        values.put("sync_cid", cid);
        values.put("sync_state", syncState);
        // The new row's id is parsed from the URI the insert returns.
        return ContentUris.parseId(resolver.insert(ProviderSyncHelper.CardsColumns.CONTENT_URI, values));
    }

    /** The card database outlives a test. */
    private void remove(long... ids) {
        for (long id : ids) {
            resolver.delete(ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, id), null, null);
        }
    }

    private int syncState(long id) {
        return column(id, "sync_state");
    }

    private int column(long id, String name) {
        try (Cursor c = resolver.query(ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, id),
                new String[]{name}, null, null, null)) {
            // Integer.MIN_VALUE marks a missing row, so a deleted card can be told apart from any
            // stored state.
            return c.moveToFirst() ? c.getInt(0) : Integer.MIN_VALUE;
        }
    }

    @Test
    public void changedCardsMakeTheUploadBatch() throws Exception {
        long changed = card("cid-changed", CloudFile.STATE_MODIFY);
        long synced = card("cid-synced", 0);
        long added = card("cid-added", CloudFile.STATE_ADD);
        long accountId = ((BcrApplication) context).getCurrentAccountId();

        // The result is a raw Vector whose elements are cast to CloudFile below.
        Vector batch = new ContactSyncUtil.ContactSync(context, accountId, null).listFiles("CamCard", 7, 10);

        Map<String, CloudFile> byName = new HashMap<>();
        // Keyed by fileName, which for these cards is the sync_cid they were inserted with.
        for (Object file : batch) {
            byName.put(((CloudFile) file).fileName, (CloudFile) file);
        }
        assertTrue(byName.containsKey("cid-added"));
        assertFalse(byName.containsKey("cid-synced"));
        // A file's content starts with its cid and the type name of its state, here the modify
        // state.
        String head = new BufferedReader(new InputStreamReader(byName.get("cid-changed").openStream())).readLine();
        assertEquals("cid-changed " + CloudFile.typeName(CloudFile.STATE_MODIFY), head);
        // the batch's cards are marked as on their way; the synced one is left alone
        assertEquals(1, column(changed, "sync_extra_state"));
        assertEquals(1, column(added, "sync_extra_state"));
        assertEquals(0, column(synced, "sync_extra_state"));
        remove(changed, synced, added);
    }

    @Test
    public void anEditOrDeleteMeetsTheCardsSyncState() {
        long neverUploaded = card("a", CloudFile.STATE_ADD);
        // The card never reached the server, so removing it deletes the row; syncState then reads
        // MIN_VALUE.
        ProviderSyncHelper.updateSyncState(context, neverUploaded, CloudFile.STATE_REMOVE, true);
        assertEquals("a new card deleted before its upload is just dropped", Integer.MIN_VALUE, syncState(neverUploaded));

        long synced = card("b", 0);
        ProviderSyncHelper.updateSyncState(context, synced, CloudFile.STATE_REMOVE, true);
        assertEquals(CloudFile.STATE_REMOVE, syncState(synced));

        // A card in state -1 that is edited is set to the modify state.
        long uploading = card("c", -1);
        ProviderSyncHelper.updateSyncState(context, uploading, CloudFile.STATE_MODIFY, true);
        assertEquals(CloudFile.STATE_MODIFY, syncState(uploading));

        long modified = card("d", CloudFile.STATE_MODIFY);
        // Marking an edited card as added again leaves it in the modify state.
        ProviderSyncHelper.updateSyncState(context, modified, CloudFile.STATE_ADD, true);
        assertEquals("an edited card stays an edit", CloudFile.STATE_MODIFY, syncState(modified));
        // neverUploaded is left out because its row is already gone.
        remove(synced, uploading, modified);
    }
}
