/*
 * Tests the signed-in user's jobs that address a person by the person's user id, against a
 * provider that keeps its rows across tests. Before each test, signIn sets every existing account
 * to state 0, inserts an own card and an account row in state 1 pointing at it, and gives the API
 * user info a local address, uid and token. After each test, signOut closes the fake IM server and
 * restores the accounts. The tests drive the card view, texts received through a fake IM server
 * answered by messages, an e-card upload and download, and the batch delete dialog. Several tests
 * poll the main looper or the database for up to 500 rounds of 20 ms, which is about 10 s.
 */
package com.pelrofen.tsapp.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.cardinfo.fragments.CardViewFragment;
import com.pelrofen.camcard.chat.ChatsDetailFragment;
import com.pelrofen.camcard.chat.SignedInImServer;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.main.fragments.DeleteConfirmDialogFragment;
import com.pelrofen.camcard.main.fragments.RemoveGroupListener;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.tianshu.CloudFile;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.imhttp.group.NotificationList;
import com.pelrofen.tianshu.infoflow.ContactInfo;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The jobs of a signed-in user that look a person's card up by the person's user id (the e-card ids). */
@RunWith(RobolectricTestRunner.class)
public class ECardIdsTest {
    /**
     * The cast fails with a ClassCastException if the test application is of another class.
     */
    final BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();
    /**
     * Holds the account state read before sign-in and a def_mycard of -1, so signOut writes these
     * two values back over every account row still present.
     */
    final ContentValues before = new ContentValues();
    /**
     * Row id of the own card inserted in signIn and deleted in signOut; it stays -1 until signIn
     * runs.
     */
    long myCard = -1;
    /**
     * Set only by tests that need a fake IM server; signOut closes it only when it is set.
     */
    SignedInImServer im;
    /** The IM server's one-to-one messages for this user, each {"time":..,"msg":{..}}. */
    final List<JSONObject> inbox = new ArrayList<>();

    /** The IM server's answer: a message list (5002) holds the messages after its timeline. */
    String messages(JSONObject request) {
        // Any request other than a message list gets an empty data array with ret 0.
        JSONArray data = new JSONArray();
        if (request.optInt("api_type") == 5002) {
            // The timeline arrives as a string; a request without one gives an empty string here,
            // which Long.parseLong rejects with a NumberFormatException.
            long timeline = Long.parseLong(request.optJSONObject("api_content").optString("timeline"));
            // Locked together with receive, which adds to the list while the server may be
            // answering.
            synchronized (inbox) {
                for (JSONObject m : inbox) {
                    // Strictly later only: with messages at 5000 and 6000 and a timeline of
                    // "5000", only the 6000 message is returned.
                    if (m.optLong("time") > timeline) {
                        data.put(m);
                    }
                }
            }
        }
        return "{\"ret\":0,\"data\":" + data + "}";
    }

    /** A text from Bo Chen (3001) reaches the server, which tells the client that a message waits (event 0). */
    void receive(long time, String id, String text) throws Exception {
        synchronized (inbox) {
            // The outer time is the one messages filters on, and it is set equal to the message's
            // own time. The text is pasted into the JSON as it is, so it must hold no quote or
            // backslash.
            inbox.add(new JSONObject("{\"time\":" + time + ",\"msg\":{\"type\":0,\"from_uid\":3001,\"from_name\":\"Bo Chen\","
                    + "\"to_uid\":1000,\"msg_id\":\"" + id + "\",\"time\":" + time + ",\"content\":{\"text\":\"" + text + "\"}}}"));
        }
        // The push carries no text; the chat can only fill through a message-list request, which
        // messages answers from inbox.
        im.push("{\"api_type\":5006,\"api_content\":{\"type\":0}}");
    }

    /** The texts stored in the chat with a user, oldest first. */
    String chat(String userId) {
        StringBuilder texts = new StringBuilder();
        // Only rows of the session that ChatHelper maps to this user id are read, ordered by time
        // ascending, which gives the oldest-first order.
        Cursor c = app.getContentResolver().query(CardContract.ChatMessage.CONTENT_URI, new String[] {"content"},
                "session_id=?", new String[] {String.valueOf(ChatHelper.getSessionId(app, userId))}, "time ASC");
        while (c.moveToNext()) {
            // The greedy match keeps the value of the last "text" field: content {"text":"Hi"}
            // adds "Hi;". A row without a text field is appended whole, because replaceAll leaves
            // it unchanged.
            texts.append(c.getString(0).replaceAll(".*\"text\":\"([^\"]*)\".*", "$1")).append(';');
        }
        c.close();
        return texts.toString();
    }

    @Before
    public void signIn() {
        // Read before any change, so signOut can put the state back.
        before.put("account_state", app.getCurrentAccount().getState());
        before.put("def_mycard", -1);
        ContentValues account = new ContentValues();
        // Every existing account row gets state 0, which leaves the row inserted below as the only
        // one in state 1.
        account.put("account_state", 0);
        app.getContentResolver().update(ProviderSyncHelper.AccountsColumns.CONTENT_URI, account, null, null);
        ContentValues card = new ContentValues();
        card.put("cardtype", 0);
        // The new card's row id is taken from the URI that the insert returns.
        myCard = ContentUris.parseId(app.getContentResolver().insert(ProviderSyncHelper.CardsColumns.CONTENT_URI, card));
        addData(myCard, 1, "data1", "Ann Lee");
        ContentValues company = new ContentValues();
        company.put("data6", "Lee Trading");
        company.put("data4", "Buyer");
        // The own card gets a type 1 row and a type 4 row whose data6 and data4 columns are
        // filled.
        addData(myCard, 4, company);
        account.put("account_uid", "1000");
        account.put("account_name", "ann@example.com");
        account.put("account_state", 1);
        account.put("def_mycard", myCard);
        app.getContentResolver().insert(ProviderSyncHelper.AccountsColumns.CONTENT_URI, account);
        // Reloads the current account after the insert, so the app sees the new signed-in row.
        app.loadCurrentAccount();
        TianShuAPI.getUserInfo().clear();
        TianShuAPI.getUserInfo().appendUAPI("http://127.0.0.1:1");
        // The user id matches the account_uid inserted above.
        TianShuAPI.getUserInfo().setUserID("1000");
        TianShuAPI.getUserInfo().setToken("T1", 3600);
    }

    @After
    public void signOut() throws Exception {
        if (im != null) {
            // Closed before any data is reverted, so the server stops answering while the account
            // rows change.
            im.close();
        }
        TianShuAPI.getUserInfo().clear();
        // Only the account added by signIn is removed; the update below then restores the saved
        // state on every row that remains.
        app.getContentResolver().delete(ProviderSyncHelper.AccountsColumns.CONTENT_URI, "account_uid='1000'", null);
        app.getContentResolver().update(ProviderSyncHelper.AccountsColumns.CONTENT_URI, before, null, null);
        // The own card row is removed by its id.
        app.getContentResolver().delete(ProviderSyncHelper.CardsColumns.CONTENT_URI, "_id=" + myCard, null);
        // Reloads the current account after the restore, so later tests see it.
        app.loadCurrentAccount();
    }

    /**
     * Convenience form that fills a single column.
     */
    void addData(long cardId, int type, String column, String value) {
        ContentValues v = new ContentValues();
        v.put(column, value);
        addData(cardId, type, v);
    }

    void addData(long cardId, int type, ContentValues v) {
        // Writes contact_id and content_mimetype into the caller's ContentValues, so the object
        // passed in is changed.
        v.put("contact_id", cardId);
        v.put("content_mimetype", type);
        app.getContentResolver().insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, v);
    }

    /** A person's card (as the exchange room opens it): "send message" opens the chat with the person, titled with the name. */
    @Test
    public void aChatOpensFromAPersonsCard() {
        // A short card opened by user id, carrying only the name and company extras.
        Intent intent = new Intent(app, CardViewFragment.Activity.class)
                .putExtra("EXTRA_IS_SHORTCARD_TYPE", true)
                .putExtra("EXTRA_USER_ID", "1001")
                .putExtra("EXTRA_PERSONAL_NAME", "Bo Chen")
                .putExtra("EXTRA_COMPANY_NAME", "Chen Steel");
        CardViewFragment.Activity card = Robolectric.buildActivity(CardViewFragment.Activity.class, intent).setup().get();
        // Idles so the work that setup posts runs before the button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        card.findViewById(R.id.btn_send_msg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chat = shadowOf(card).getNextStartedActivity();
        assertEquals(ChatsDetailFragment.Activity.class.getName(), chat.getComponent().getClassName());
        // The chat intent carries a ContactInfo whose user id is the card's EXTRA_USER_ID.
        assertEquals("1001", ((ContactInfo) chat.getSerializableExtra("EXTRA_CARD_INFO")).getUserId());
        // The chat screen is built from the captured intent to check that its title comes from the
        // card's name extra.
        ChatsDetailFragment.Activity screen = Robolectric.buildActivity(ChatsDetailFragment.Activity.class, chat).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bo Chen", ((TextView) screen.findViewById(R.id.toolbar_tv)).getText().toString());
    }

    /**
     * A person's card that the exchange room opens, not yet exchanged: an exchange request from someone else while
     * the person's card comes from the card server leaves the card without the accept button.
     */
    @Test
    public void anotherPersonsExchangeRequestShowsNoAcceptButton() throws Exception {
        // Holds the type 4200 answer until the notification below has been posted, so the
        // notification arrives while the card's request is still pending.
        CountDownLatch requested = new CountDownLatch(1);
        im = new SignedInImServer(request -> {
            if (request.optInt("api_type") == 4200) {
                try {
                    // Runs on the server's side, not the main thread; after 20 s, or if
                    // interrupted, it answers anyway.
                    requested.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
                // "Robert" in this answer is what the polling below looks for, as proof that the
                // answer reached the screen.
                return "{\"ret\":0,\"upload_time\":5,\"basic_info\":{\"name\":[{\"VALUE\":[\"Chen\",\"Robert\",\"\",\"\",\"\"]}]}}";
            }
            return null;
        }, "CamCardTS");
        Intent intent = new Intent(app, CardViewFragment.Activity.class)
                .putExtra("EXTRA_IS_SHORTCARD_TYPE", true)
                .putExtra("EXTRA_USER_ID", "3005")
                .putExtra("RELATION_TYPE", 0)
                .putExtra("EXTRA_PERSONAL_NAME", "Bo Chen");
        CardViewFragment.Activity card = Robolectric.buildActivity(CardViewFragment.Activity.class, intent).setup().get();
        // the card's exchange state is looked up as the card shows
        im.next("5014");
        // The notification comes from uid 3006, not the card's 3005, and is posted on the default
        // EventBus while the card's request is held.
        EventBus.getDefault().post(new NotificationList.NotifiMsg(
                new JSONObject("{\"type\":10,\"time\":1,\"content\":{\"uid\":\"3006\",\"from_name\":\"Cy Dunn\"}}")));
        // Releases the held answer only after the notification has been posted.
        requested.countDown();
        ArrayList<View> names = new ArrayList<>();
        // Up to 500 rounds of 20 ms each, idling the main looper so the answer's UI work runs, and
        // stopping once a view with the text "Robert" exists.
        for (int i = 0; i < 500 && names.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            card.getWindow().getDecorView().findViewsWithText(names, "Robert", View.FIND_VIEWS_WITH_TEXT);
        }
        // Confirms the server answer was applied, so the hidden accept button below is the state
        // after that answer and not only the state before it.
        assertFalse(names.isEmpty());
        assertEquals(View.GONE, card.findViewById(R.id.btn_accept).getVisibility());
    }

    /** Signed in with the IM channel up, a first text from a new person opens a chat with them, and the next one follows. */
    @Test
    public void textsFromANewPersonArriveOneAfterTheOther() throws Exception {
        // Clears all sessions and messages, so chat() sees only this test's texts.
        app.getContentResolver().delete(CardContract.Session.CONTENT_URI, null, null);
        app.getContentResolver().delete(CardContract.ChatMessage.CONTENT_URI, null, null);
        // the IM server on this machine, and the app told of the network and the login, with the IM channel up
        app.getSharedPreferences("1000", 0).edit().clear().commit();
        // Every request goes to messages, which answers from inbox.
        im = new SignedInImServer(this::messages);
        receive(5000, "m-1", "Hello, this is Bo");
        // Waits up to about 10 s for the first text to be stored.
        for (int i = 0; i < 500 && !chat("3001").contains("Bo;"); i++) {
            Thread.sleep(20);
        }
        assertEquals("Hello, this is Bo;", chat("3001"));
        // Its time of 6000 is above the first text's 5000, so messages returns it for any timeline
        // below 6000.
        receive(6000, "m-2", "Shall we meet at ten");
        for (int i = 0; i < 500 && !chat("3001").contains("ten;"); i++) {
            Thread.sleep(20);
        }
        // The exact string shows both texts in time order and the first one stored only once.
        assertEquals("Hello, this is Bo;Shall we meet at ten;", chat("3001"));
        // The session takes its name from the from_name field of the received message.
        assertEquals("Bo Chen", ChatHelper.getSessionName(app, ChatHelper.getSessionId(app, "3001")));
    }

    /** A person's e-card that the sync uploaded under its name lands again as the person's card when the sync downloads it. */
    @Test
    public void aSyncedECardFileLandsAsACard() throws Exception {
        ContentValues values = new ContentValues();
        values.put("cardtype", 2);
        values.put("ecardid", "3001");
        // A type 2 card with the person's id, marked STATE_ADD.
        values.put("sync_state", CloudFile.STATE_ADD);
        long card = ContentUris.parseId(app.getContentResolver().insert(ProviderSyncHelper.CardsColumns.CONTENT_URI, values));
        addData(card, 1, "data1", "Bo Chen");
        // the e-card sync stamps the card with its id for this user
        ContentValues cid = new ContentValues();
        // Stores the encoded pair of the user's uid and the person's uid as sync_cid, the value
        // the upload and the download are expected to share.
        cid.put("sync_cid", ECardSyncHelper.encodeIds("1000", "3001"));
        app.getContentResolver().update(ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, card), cid, null, null);
        ContactSyncUtil.EcardSync sync = new ContactSyncUtil.EcardSync(app, app.getCurrentAccountId());
        // Takes the first listed file, which is expected to be this card's, and reads the stream
        // the upload would send.
        CloudFile upload = (CloudFile) sync.listFiles("CamCard_Ecard", 7, 1).get(0);
        String sent = new String(upload.openStream().readAllBytes(), StandardCharsets.UTF_8);
        // For a stream of the form "...Size=N\r\n<body>" followed by four closing characters, this
        // keeps the body: it starts two characters past the CRLF after "Size=" and ends four
        // characters before the end.
        String vcard = sent.substring(sent.indexOf("\r\n", sent.indexOf("Size=")) + 2, sent.length() - 4);
        // The file name is the rest of the line after "Name=".
        String name = sent.substring(sent.indexOf("Name=") + 5, sent.indexOf("\r\n", sent.indexOf("Name=")));
        // a new phone of the same user: the card holder is empty until the sync brings the file down
        app.getContentResolver().delete(ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, card), null, null);

        byte[] file = vcard.getBytes(StandardCharsets.UTF_8);
        // The extracted body is fed back under the same name, as a download would bring it.
        sync.addFileWithCleanup("CamCard_Ecard", name, 2, new java.io.ByteArrayInputStream(file), file.length, 1000);

        Cursor c = app.getContentResolver().query(ProviderSyncHelper.CardsColumns.CONTENT_URI, new String[] {"_id"},
                "ecardid=?", new String[] {"3001"}, null);
        // The original row was deleted above, so exactly one match means the download made the
        // card once.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // The card made by the download is removed, since the provider's rows persist between
        // tests.
        app.getContentResolver().delete(ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, c.getLong(0)), null, null);
        c.close();
    }

    /**
     * Deleting a card in the card holder: a person's received e-card whose relation has ended goes to the sync as
     * deleted, under its id; the other cards stay.
     */
    @Test
    public void aDeletedECardGoesToTheSyncAsDeleted() throws Exception {
        ContentValues values = new ContentValues();
        values.put("cardtype", 1);
        values.put("ecardid", "3001");
        values.put("sync_state", 0);
        // A type 1 card with the person's id and sync_state 0.
        long ecard = ContentUris.parseId(app.getContentResolver().insert(ProviderSyncHelper.CardsColumns.CONTENT_URI, values));
        addData(ecard, 1, "data1", "Bo Chen");
        // Only hosts the dialog's fragment manager.
        androidx.appcompat.app.AppCompatActivity holder = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        // as the card holder's batch delete shows it
        DeleteConfirmDialogFragment confirm = new DeleteConfirmDialogFragment();
        Bundle args = new Bundle();
        // The dialog takes the ids to delete as a serializable list holding this one card.
        args.putSerializable("cards", new ArrayList<>(java.util.Collections.singletonList(ecard)));
        args.putInt("from", 0);
        confirm.setArguments(args);
        // A one-element array, so the anonymous listener can set the flag.
        boolean[] finished = {false};
        confirm.setListener(new RemoveGroupListener() {
            @Override
            public void onTaskFinished() {
                finished[0] = true;
            }

            @Override
            public void onSelectionChanged(int total, String textTopRight, ArrayList<Long> list) {
            }
        });
        confirm.show(holder.getSupportFragmentManager(), "Delete_Confirm");
        // Idles so the dialog is created before its button is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits up to about 10 s for the delete task to report that it finished.
        for (int i = 0; i < 500 && !finished[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        Cursor c = app.getContentResolver().query(ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, ecard),
                new String[] {"sync_state", "sync_cid", "cardtype"}, null, null, null);
        c.moveToFirst();
        // The row remains with sync_state STATE_REMOVE, marked for the sync rather than removed.
        assertEquals(CloudFile.STATE_REMOVE, c.getInt(0));
        // the e-card file is named by the id, so the sync can send its removal
        assertEquals(ECardSyncHelper.encodeIds("1000", "3001"), c.getString(1));
        c.close();
        c = app.getContentResolver().query(ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, myCard),
                new String[] {"sync_state"}, null, null, null);
        c.moveToFirst();
        // The own card inserted in signIn must still read 1 after the batch delete.
        assertEquals("the user's own card is not touched", 1, c.getInt(0));
        c.close();
        // The marked row is removed here, since the delete only marked it.
        app.getContentResolver().delete(ProviderSyncHelper.CardsColumns.CONTENT_URI, "_id=" + ecard, null);
    }
}
