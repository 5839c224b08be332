/*
 * Robolectric tests cover the Salesforce card detail and export screens. Some cards are saved into
 * the local card provider through CardSyncHelper; others come from a local user-API HTTP server.
 * Tests that save cards read back the card's sync_cid, open the detail with it in
 * EXTRA_VCF_OR_UID, and delete their rows by _id at the end. Server tests point TianShuAPI's user
 * info at the local server and, in finally, stop the server and clear that info. The tests wait
 * for background loading with bounded loops of 20 ms sleeps and main-looper idling.
 */
package com.pelrofen.camcard.cloudsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.jcard.NameData;
import com.pelrofen.jcard.PhoneData;
import com.pelrofen.jcard.SharedCardInfo;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tsapp.sync.CardSyncHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The detail of a card exported to Salesforce, found by its sync id among the local cards. */
@RunWith(RobolectricTestRunner.class)
public class SalesForceCardDetailActivityTest {

    @Test
    public void theExportedCardShowsAndDialsItsNumber() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // An empty JSON gives a CardInfoData whose name and phone are then set by hand.
        SharedCardInfo.CardInfoData data = new SharedCardInfo.CardInfoData(new JSONObject());
        data.name = new NameData[]{new NameData(null, "Lee", null, "Ann", null)};
        data.telephone = new PhoneData[]{new PhoneData("5550100", PhoneData.SUBTYPE_MOBILE, null)};
        // saveCardInGroup returns the new card's _id, which is used to read its sync_cid and to
        // delete the card at the end.
        long id = CardSyncHelper.saveCardInGroup(context, -1, CardSyncHelper.fromSharedCard(data), 0, -1, false);
        String syncCid;
        // The detail is opened by sync_cid, not by _id, so the cid is read back from the provider
        // first.
        try (Cursor c = context.getContentResolver().query(ProviderSyncHelper.CardsColumns.CONTENT_URI,
                new String[]{"sync_cid"}, "_id=" + id, null, null)) {
            c.moveToFirst();
            syncCid = c.getString(0);
        }

        SalesForceCardDetailActivity activity = Robolectric.buildActivity(SalesForceCardDetailActivity.class,
                new Intent(context, SalesForceCardDetailActivity.class).putExtra("EXTRA_VCF_OR_UID", syncCid)).setup().get();
        TextView name = activity.findViewById(R.id.card_name);
        // Waits up to 1250 passes of 20 ms, about 25 s of sleep, for the name to load.
        for (int i = 0; i < 1250 && name.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(name.getText().toString(), name.getText().toString().contains("Ann"));
        // A cardId equal to the saved _id shows that the sync id was matched to the local card.
        assertEquals(id, activity.cardId);

        activity.findViewById(R.id.btn_salesforce_phone).performClick();
        // The started intent wraps the dial intent under EXTRA_INTENT, which is read out and
        // checked.
        Intent dial = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100", dial.getDataString());
        // the card database outlives a test
        context.getContentResolver().delete(ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, id), null, null);
    }
    /** The detail of a card already saved in the phone's contacts knows it is, with another card not saved there. */
    @Test
    public void theDetailKnowsItsOwnCardIsInThePhonesContacts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedCardInfo.CardInfoData other = new SharedCardInfo.CardInfoData(new JSONObject());
        other.name = new NameData[]{new NameData(null, "Kim", null, "Bo", null)};
        // A second card with no contact link is saved first, so the flag must come from the card
        // the detail shows.
        long otherId = CardSyncHelper.saveCardInGroup(context, -1, CardSyncHelper.fromSharedCard(other), 0, -1, false);
        SharedCardInfo.CardInfoData data = new SharedCardInfo.CardInfoData(new JSONObject());
        data.name = new NameData[]{new NameData(null, "Lee", null, "Ann", null)};
        long id = CardSyncHelper.saveCardInGroup(context, -1, CardSyncHelper.fromSharedCard(data), 0, -1, false);
        android.content.ContentValues link = new android.content.ContentValues();
        // sys_contact_id is set only on the shown card's row.
        link.put("sys_contact_id", "_:12;");
        context.getContentResolver().update(ProviderSyncHelper.CardsColumns.CONTENT_URI, link, "_id=" + id, null);
        String syncCid;
        try (Cursor c = context.getContentResolver().query(ProviderSyncHelper.CardsColumns.CONTENT_URI,
                new String[]{"sync_cid"}, "_id=" + id, null, null)) {
            c.moveToFirst();
            syncCid = c.getString(0);
        }

        SalesForceCardDetailActivity activity = Robolectric.buildActivity(SalesForceCardDetailActivity.class,
                new Intent(context, SalesForceCardDetailActivity.class).putExtra("EXTRA_VCF_OR_UID", syncCid)).setup().get();
        // includeSyncedFlag is set by the detail's own load, so the test polls the field.
        for (int i = 0; i < 1250 && !activity.includeSyncedFlag; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.includeSyncedFlag);
        context.getContentResolver().delete(ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, id), null, null);
        context.getContentResolver().delete(ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, otherId), null, null);
    }

    /** The export list, empty when opened, lists a card saved meanwhile and offers to export it. */
    @Test
    public void aCardSavedWhileTheExportListIsEmptyCanBeExported() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Opened before this test saves any card, so the list's empty view must show.
        SalesForceExportCardActivity activity = Robolectric.buildActivity(SalesForceExportCardActivity.class).setup().get();
        View empty = activity.findViewById(R.id.no_Result);
        for (int i = 0; i < 250 && empty.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, empty.getVisibility());
        SharedCardInfo.CardInfoData data = new SharedCardInfo.CardInfoData(new JSONObject());
        data.name = new NameData[]{new NameData(null, "Lee", null, "Ann", null)};
        long id = CardSyncHelper.saveCardInGroup(context, -1, CardSyncHelper.fromSharedCard(data), 0, -1, false);
        // idleFor also advances the main looper's clock by 100 ms each pass, so work posted with a
        // delay comes due.
        for (int i = 0; i < 250 && empty.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        // Once the new card is listed, the export button must be visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_export).getVisibility());
        context.getContentResolver().delete(ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, id), null, null);
    }

    /** Delete, confirmed, takes the card off Salesforce: the server says so, and the screen says it is deleted and closes. */
    @Test
    public void aDeleteTheServerTakesIsShownAsDone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A copy-on-write list, because the server records request paths on its own thread while
        // the test reads them.
        java.util.List<String> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
        // The handler given here returns ret 0 whatever exchange it is passed.
        com.sun.net.httpserver.HttpServer server = com.pelrofen.tsapp.LoginAccountActivityTest.startUserApi(asked, exchange -> "{\"ret\":0}");
        TianShuAPI.getUserInfo().appendSAPI("http://127.0.0.1:" + server.getAddress().getPort());
        try {
            SalesForceCardDetailActivity activity = Robolectric.buildActivity(SalesForceCardDetailActivity.class,
                    new Intent(context, SalesForceCardDetailActivity.class).putExtra("EXTRA_VCF_OR_UID", "v7")).setup().get();
            shadowOf(activity).clickMenuItem(R.id.delete);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            for (int i = 0; i < 1250 && !activity.isFinishing(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // If no delete_card request with id=v7 was made, the assertion message prints all the
            // recorded paths.
            assertTrue(asked.toString(), asked.stream().anyMatch(a -> a.startsWith("/thirdparty/delete_card?") && a.contains("id=v7")));
            assertEquals(context.getString(R.string.cc_base_4_7_delete_success), ShadowToast.getTextOfLatestToast());
        } finally {
            // Stopping the server and clearing the user info keeps later tests from reaching this
            // server.
            server.stop(0);
            TianShuAPI.getUserInfo().clear();
        }
    }

    /** A card on Salesforce only, not among the local cards, shows as the server gives it. */
    @Test
    public void aCardOnlyOnTheServerShows() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The server gives one card with cardstate 1 and a name whose VALUE array starts with Lee
        // and Ann.
        com.sun.net.httpserver.HttpServer server = com.pelrofen.tsapp.LoginAccountActivityTest.startUserApi(new java.util.ArrayList<>(),
                exchange -> "{\"ret\":0,\"data\":[{\"cardstate\":1,\"name\":[{\"VALUE\":[\"Lee\",\"Ann\",\"\",\"\",\"\"]}]}]}");
        TianShuAPI.getUserInfo().appendSAPI("http://127.0.0.1:" + server.getAddress().getPort());
        try {
            SalesForceCardDetailActivity activity = Robolectric.buildActivity(SalesForceCardDetailActivity.class,
                    new Intent(context, SalesForceCardDetailActivity.class).putExtra("EXTRA_VCF_OR_UID", "s1")).setup().get();
            TextView name = activity.findViewById(R.id.card_name);
            // Waits up to 250 passes for the server's card name to fill the view.
            for (int i = 0; i < 250 && name.getText().length() == 0; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(name.getText().toString(), name.getText().toString().contains("Ann"));
        } finally {
            server.stop(0);
            TianShuAPI.getUserInfo().clear();
        }
    }
}
