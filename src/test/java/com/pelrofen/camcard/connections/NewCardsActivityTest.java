/*
 * Drives the new-cards list against the app's own content provider. Each test inserts notify rows,
 * builds the activity, and polls the main looper until the background load fills the list. The
 * first two tests check one pending request's row and that a sender's name is not cut on a narrow
 * screen. The third signs in through a local IM server and creates the user's own card with
 * ownCard. It then taps Agree and checks the message sent, the stored row change and the reopened
 * list.
 */
package com.pelrofen.camcard.connections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.SignedInImServer;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.camcard.provider.ProviderSyncHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** New cards: the exchange requests that arrived list the sender, with a button to agree. */
@RunWith(RobolectricTestRunner.class)
public class NewCardsActivityTest {

    @Test
    public void anArrivedExchangeRequestIsListedToAgreeTo() throws Exception {
        ContentValues request = new ContentValues();
        // A type 10 row with process_status 0 is expected to appear as one pending row whose texts
        // come from the JSON in content.
        request.put("type", 10);
        request.put("time", System.currentTimeMillis());
        request.put("process_status", 0);
        request.put("content", "{\"uid\":\"u7\",\"from_name\":\"Ann Lee\",\"from_position\":\"CTO\","
                + "\"from_company\":\"Acme\",\"msg\":\"Hello from the expo\",\"profile_key\":\"p7\"}");
        RuntimeEnvironment.getApplication().getContentResolver().insert(CardContract.Notify.CONTENT_URI, request);

        NewCardsActivity activity = Robolectric.buildActivity(NewCardsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_newcards_list);
        // The list fills asynchronously. Each pass sleeps 20 ms and drains the main looper, for up
        // to 250 passes or about 5 seconds, and the loop stops as soon as the adapter has a row.
        // On timeout the count assertion below fails.
        for (int i = 0; i < 250 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getCount());
        // getView with no convertView builds a fresh row bound to item 0, so its views can be read
        // before the list has laid anything out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Ann Lee", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // Position and company are expected joined by two spaces, while the message lands in the
        // tv_company view.
        assertEquals("CTO  Acme", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Hello from the expo", ((TextView) row.findViewById(R.id.tv_company)).getText().toString());
        Button agree = row.findViewById(R.id.btn_exchange);
        assertEquals(activity.getString(R.string.c_text_exchange_agree), agree.getText().toString());
        assertTrue(agree.isEnabled());
    }

    /** On a small screen a sender's name of a few words shows whole beside the Agree button. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h470dp")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aSendersNameShowsWholeOnASmallScreen() throws Exception {
        ContentValues request = new ContentValues();
        request.put("type", 10);
        request.put("time", System.currentTimeMillis());
        request.put("process_status", 0);
        request.put("content", "{\"uid\":\"u8\",\"from_name\":\"Alexander Fitzgerald\",\"msg\":\"Hello\"}");
        RuntimeEnvironment.getApplication().getContentResolver().insert(CardContract.Notify.CONTENT_URI, request);

        NewCardsActivity activity = Robolectric.buildActivity(NewCardsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_newcards_list);
        // Child views exist only after the list has laid out, unlike the adapter count, so this
        // waits for a row past the headers. Under the narrow qualifier and native graphics that
        // row carries a real text Layout.
        for (int i = 0; i < 250 && list.getChildCount() <= list.getHeaderViewsCount(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TextView name = list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.tv_name);
        assertEquals("Alexander Fitzgerald", name.getText().toString());
        for (int line = 0; line < name.getLineCount(); line++) {
            // An ellipsis count of 0 on every line means no character of the name was cut, whether
            // it fits on one line or wraps.
            assertEquals("line " + line, 0, name.getLayout().getEllipsisCount(line));
        }
    }

    /** The signed-in user's own card: Ann Lee, CTO at Acme (company data6, title data4), set as def_mycard. */
    public static long ownCard(ContentResolver resolver) {
        ContentValues values = new ContentValues();
        values.put("sync_state", 0);
        // The cards row gets only sync_state. Its generated id, parsed from the returned URI,
        // links both data rows and becomes the account's def_mycard.
        long cardId = ContentUris.parseId(resolver.insert(ProviderSyncHelper.CardsColumns.CONTENT_URI, values));
        values = new ContentValues();
        values.put("contact_id", cardId);
        values.put("content_mimetype", 1);
        values.put("data1", "Ann Lee");
        values.put("data2", "Ann");
        values.put("data3", "Lee");
        resolver.insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values);
        values = new ContentValues();
        values.put("contact_id", cardId);
        values.put("content_mimetype", 4);
        values.put("data6", "Acme");
        values.put("data4", "CTO");
        resolver.insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values);
        values = new ContentValues();
        values.put("def_mycard", cardId);
        // Only the account whose account_uid is 1000 is updated; without such a row the card
        // exists but is not made the user's own.
        resolver.update(ProviderSyncHelper.AccountsColumns.CONTENT_URI, values, "account_uid='1000'", null);
        return cardId;
    }

    @Test
    public void agreeingToARequestStoresTheExchange() throws Exception {
        // The server's handler returns null for every request, and the test only reads what the
        // app sent. Try-with-resources closes the server even when an assertion fails.
        try (SignedInImServer im = new SignedInImServer(request -> null)) {
            ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
            long cardId = ownCard(resolver);
            // user ids are digits, as the card ids built from them need
            com.pelrofen.tianshu.TianShuAPI.getUserInfo().setUserID("100");
            ((com.pelrofen.camcard.BcrApplication) RuntimeEnvironment.getApplication()).loadCurrentAccount();
            // Bo Chen is recommended (connection c8) and has asked to exchange
            ContentValues values = new ContentValues();
            // This row's data3 starts at 1, and the test later waits for agreeing to turn it into
            // 3.
            values.put("type", 1000);
            values.put("time", 1000L);
            values.put("data1", "1008");
            values.put("data2", "c8");
            values.put("data3", 1);
            values.put("content", "{\"id\":\"c8\",\"user_id\":\"1008\",\"name\":\"Bo Chen\",\"status\":1}");
            resolver.insert(CardContract.Notify.CONTENT_URI, values);
            values = new ContentValues();
            // The request is keyed by user id 1008, both in data1 and in the content's uid, the
            // same id the row above carries in data1.
            values.put("type", 10);
            values.put("time", System.currentTimeMillis());
            values.put("status", 0);
            values.put("data1", "1008");
            values.put("content", "{\"uid\":\"1008\",\"from_name\":\"Bo Chen\",\"vcf_id\":\"v8\",\"msg\":\"Hi\"}");
            resolver.insert(CardContract.Notify.CONTENT_URI, values);

            NewCardsActivity activity = Robolectric.buildActivity(NewCardsActivity.class).setup().get();
            ListView list = activity.findViewById(R.id.lv_newcards_list);
            for (int i = 0; i < 250 && list.getAdapter().getCount() == 0; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The click goes through a freshly built row bound to the activity's adapter, and the
            // idle runs its main-thread work before the sent message is read.
            list.getAdapter().getView(0, null, list).findViewById(R.id.btn_exchange).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // Agreeing must send a 5117 message whose uid is the requester's user id.
            JSONObject save = im.next("5117");
            assertEquals("1008", save.getString("uid"));
            Cursor c = null;
            // Each pass closes the previous cursor, waits, drains the looper and queries data3 of
            // the c8 row again. It stops once the value reads 3 or after about 5 seconds.
            for (int i = 0; i < 250 && (c == null || c.getInt(0) != 3); i++) {
                if (c != null) {
                    c.close();
                }
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                c = resolver.query(CardContract.Notify.CONTENT_URI, new String[] {"data3"}, "type=1000 AND data2='c8'", null, null);
                c.moveToFirst();
            }
            assertEquals(3, c.getInt(0));
            c.close();
            // the request shows as agreed, also in the list opened again
            NewCardsActivity again = Robolectric.buildActivity(NewCardsActivity.class).setup().get();
            ListView rows = again.findViewById(R.id.lv_newcards_list);
            for (int i = 0; i < 250 && rows.getAdapter().getCount() == 0; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(rows.getAdapter().getCount() > 0);
            // Every row the reload lists is checked, so any row still offering Agree fails the
            // test.
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                assertEquals(again.getString(R.string.cc_615_0103d_accepted), ((Button) rows.getAdapter()
                        .getView(i, null, rows).findViewById(R.id.btn_exchange)).getText().toString());
            }
            // Removes the card that ownCard created, by the id it returned.
            resolver.delete(ProviderSyncHelper.CardsColumns.CONTENT_URI, "_id=" + cardId, null);
        }
    }
}
