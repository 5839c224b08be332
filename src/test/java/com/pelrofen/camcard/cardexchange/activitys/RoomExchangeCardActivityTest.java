/*
 * Drives RoomExchangeCardActivity against a LocalChannelServer whose handler answers only api_type
 * 3006 requests with a room reply. Each test first writes the server address as the exchange host
 * preference, then sets up the account rows through the app's content provider and reloads the
 * current account. Then it builds the activity with a room id extra and hands it a location, which
 * should make it send the join. The join request is read back from the server, and the member list
 * is polled until the reply fills the adapter. signInWithMyCard is public and static and is reused
 * by another test class to create a signed-in account with its own card.
 */
package com.pelrofen.camcard.cardexchange.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.cardexchange.NearByUserEntity;
import com.pelrofen.camcard.chat.LocalChannelServer;
import com.pelrofen.camcard.provider.ProviderSyncHelper;

import location.LocationInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Entering a room by its code: signed in and with a location, the room screen sends the join over
 * the exchange channel (a local exchange server here, at the stored exchange host) and lists who is
 * in the room; without an account it closes.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomExchangeCardActivityTest {
    @Test
    public void enteringARoomSendsTheJoinAndListsWhoIsIn() throws Exception {
        // The handler returns null for every api_type other than 3006; for 3006 it returns one
        // member, u5 "Bo Chen" of "Acme".
        try (LocalChannelServer server = new LocalChannelServer((identity, message) -> !"3006".equals(message.optString("api_type")) ? null
                : "{\"ret\":0,\"room_name\":\"Expo\",\"user_list\":[{\"user_id\":\"u5\",\"name\":\"Bo Chen\",\"company\":\"Acme\",\"head\":0}]}")) {
            BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();
            // commit() writes the preference synchronously, so the host is stored before the
            // activity connects.
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("KEY_EXCHANGE_SOCKET_HOST", server.address()).commit();
            // without an account the room closes
            ContentResolver resolver = app.getContentResolver();
            ContentValues values = new ContentValues();
            // A null selection updates every account row, so no account is left in state 1.
            values.put("account_state", 0);
            resolver.update(ProviderSyncHelper.AccountsColumns.CONTENT_URI, values, null, null);
            // The app's current account is reloaded so it picks up the rows just written.
            app.loadCurrentAccount();
            Intent intent = new Intent(app, RoomExchangeCardActivity.class).putExtra("RoomExchangeCardActivity.room_id", "2468");
            // Only create() runs here, so the screen is already finishing by the end of onCreate
            // when there is no account.
            assertTrue(Robolectric.buildActivity(RoomExchangeCardActivity.class, intent).create().get().isFinishing());

            // signed in: the account with its own card, and the session the channels sign in with
            signInWithMyCard(app);

            // setup() runs create, start, resume and makes the activity visible, unlike the
            // create-only build above.
            RoomExchangeCardActivity activity = Robolectric.buildActivity(RoomExchangeCardActivity.class, intent).setup().get();
            assertEquals("2\u200b", ((TextView) activity.findViewById(R.id.label_roomid1)).getText().toString());
            assertEquals("8\u200b", ((TextView) activity.findViewById(R.id.label_roomid4)).getText().toString());
            server.deliverChannelCommands();
            LocationInfo location = new LocationInfo();
            location.setLatitude(31.2);
            location.setLongitude(121.5);
            // The join is expected only after a location arrives; the next lines read it from the
            // server.
            activity.onLocation(location);

            JSONObject join = server.next("3006");
            assertEquals("2468", join.getString("room_id"));
            assertEquals("me1", join.getString("user_id"));
            assertEquals("Ann Lee", join.getString("name"));
            // The location is sent as "latitude,longitude", so 31.2 and 121.5 become "31.2,121.5".
            assertEquals("31.2,121.5", join.getString("location"));

            ListView list = activity.findViewById(android.R.id.list);
            // The test polls up to 1250 times, 20 ms each (about 25 s), and idles the main looper
            // each time so that work posted from the reply thread runs.
            for (int i = 0; i < 1250 && list.getAdapter().getCount() == 0; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(1, list.getAdapter().getCount());
            assertEquals("Bo Chen", ((NearByUserEntity) list.getAdapter().getItem(0)).getName());
            // the member's row shows the name, company and the exchange button
            android.view.View row = list.getAdapter().getView(0, null, list);
            // Width is exactly 480; a height spec of 0 is UNSPECIFIED, so the row takes its
            // natural height.
            row.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY), 0);
            // Laying the row out gives its views real sizes, which the width and height checks
            // below need.
            row.layout(0, 0, 480, row.getMeasuredHeight());
            assertEquals("Acme", ((TextView) row.findViewById(R.id.tv_card_info_org)).getText().toString());
            android.widget.Button exchange = row.findViewById(R.id.request_exchange_btn);
            assertEquals(android.view.View.VISIBLE, exchange.getVisibility());
            assertTrue(exchange.getText().length() > 0 && exchange.getWidth() > 0 && row.findViewById(R.id.tv_card_info_name).getHeight() > 0);
        }
    }

    /** Signed in without a card of one's own, the room is joined all the same, with no name. */
    @Test
    public void withoutOwnCardTheJoinIsStillSent() throws Exception {
        // This reply has an empty user list, so only the outgoing join is checked.
        try (LocalChannelServer server = new LocalChannelServer((identity, message) -> !"3006".equals(message.optString("api_type")) ? null
                : "{\"ret\":0,\"room_name\":\"Expo\",\"user_list\":[]}")) {
            BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("KEY_EXCHANGE_SOCKET_HOST", server.address()).commit();
            signInWithMyCard(app);
            // Clearing def_mycard on every account row after sign-in leaves the user signed in but
            // with no card of their own.
            ContentValues values = new ContentValues();
            values.putNull("def_mycard");
            app.getContentResolver().update(ProviderSyncHelper.AccountsColumns.CONTENT_URI, values, null, null);
            app.loadCurrentAccount();
            Intent intent = new Intent(app, RoomExchangeCardActivity.class).putExtra("RoomExchangeCardActivity.room_id", "2468");
            RoomExchangeCardActivity activity = Robolectric.buildActivity(RoomExchangeCardActivity.class, intent).setup().get();
            server.deliverChannelCommands();
            LocationInfo location = new LocationInfo();
            location.setLatitude(31.2);
            location.setLongitude(121.5);
            activity.onLocation(location);

            JSONObject join = server.next("3006");
            assertEquals("me1", join.getString("user_id"));
            // With no card of one's own, the join carries no name key at all, not an empty one.
            assertFalse(join.has("name"));
        }
    }

    /** Signed in as me1, with one's own card (Ann Lee), and the session that the exchange channel signs in with. */
    public static void signInWithMyCard(BcrApplication app) {
        // The writes go in order: account, card, name data row for that card, then the account's
        // def_mycard pointing at the card, since each step needs the id from the one before.
        ContentResolver resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("account_uid", "me1");
        values.put("account_name", "ann@mail.example");
        // account_state 1 is the signed-in state that the room screen accepts; the no-account case
        // above sets 0.
        values.put("account_state", 1);
        long accountId = ContentUris.parseId(resolver.insert(ProviderSyncHelper.AccountsColumns.CONTENT_URI, values));
        values = new ContentValues();
        values.put("sync_account_id", accountId);
        values.put("sync_state", 0);
        values.put("created_date", 1000L);
        // The card row belongs to the new account through sync_account_id.
        long cardId = ContentUris.parseId(resolver.insert(ProviderSyncHelper.CardsColumns.CONTENT_URI, values));
        values = new ContentValues();
        values.put("contact_id", cardId);
        values.put("content_mimetype", 1);
        // data1 holds the full name "Ann Lee", which the join sends as its name; data2 and data3
        // hold its parts.
        values.put("data1", "Ann Lee");
        values.put("data2", "Ann");
        values.put("data3", "Lee");
        resolver.insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values);
        values = new ContentValues();
        values.put("def_mycard", cardId);
        resolver.update(ContentUris.withAppendedId(ProviderSyncHelper.AccountsColumns.CONTENT_URI, accountId), values, null, null);
        // The account is reloaded only after all the writes, so the loaded account already has its
        // card.
        app.loadCurrentAccount();
        LocalChannelServer.session("");
    }
}
