/*
 * Drives the assistant's message list under Robolectric: each test writes rows into the app's
 * content provider (notify rows, robot message rows or contact data), shows an AssistantFragment
 * in a bare AppCompat screen or opens MainActivity, then polls the main looper until the rows are
 * listed. After that it taps, clicks or closes a message and checks the intent that was started,
 * the provider rows, or the titles still shown. The static helpers are shared steps: listing seeds
 * notify rows and waits for them all, shownTitles forces a layout and reads each row's title, and
 * tapTheFirstMessage waits for any message and clicks the first. Two tests run with a
 * SignedInImServer open and read the requests it records or serve HTTP contexts added to it.
 * Several tests delete the rows they created before they end.
 */
package com.pelrofen.camcard.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardupdate.CardUpdateHelper;
import com.pelrofen.camcard.message.fragment.MyCardIdentificationFragment;
import com.pelrofen.tianshu.TianShuAPI;
import java.io.File;
import java.io.FileOutputStream;
import org.robolectric.shadows.ShadowEnvironment;
import android.os.Looper;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.BcrFirstLaunchGuide;
import com.pelrofen.camcard.chat.SignedInImServer;
import com.pelrofen.camcard.main.activitys.MainActivity;
import com.pelrofen.camcard.main.activitys.MainActivityTest;
import com.pelrofen.camcard.connections.NewCardsActivityTest;
import com.pelrofen.camcard.main.message.MessageContract;
import com.pelrofen.camcard.mycard.view.MyCompanyListActivity;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.tianshu.imhttp.notification.RequestExchangeCardMsg;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Arrays;

/** A message about one's companies, tapped when one's card names two: the list of one's companies opens with both. */
@RunWith(RobolectricTestRunner.class)
public class AssistantFragmentTest {

    /** The assistant's list in a host screen, its first message tapped once listed; the host is returned. */
    static AppCompatActivity tapTheFirstMessage() throws InterruptedException {
        // The AppCompat theme has to be set on the activity before setup() creates it, because
        // AppCompat views throw when they are inflated under a theme that is not an AppCompat
        // theme.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.Theme_AppCompat_Light);
        AppCompatActivity activity = controller.setup().get();
        AssistantFragment fragment = new AssistantFragment();
        // commitNow attaches the fragment synchronously, so its view exists when the list is
        // looked up below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Messages reach the fragment's list asynchronously, so the loop alternates a 20 ms sleep
        // with draining the main looper. It gives up after 500 rounds (about 10 s), and then the
        // click below fails on a missing row.
        for (int i = 0; i < 500 && fragment.messages.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A RecyclerView under Robolectric has no children until it is measured and laid out.
        // Without these calls findViewHolderForAdapterPosition(0) returns null.
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);
        // The click goes to the message's content panel, the same view that a user taps.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.panel_content_assistant_msg).performClick();
        return activity;
    }

    @Test
    public void aMessageAboutSeveralCompaniesOpensTheirList() throws Exception {
        // Two companies are needed: the card from ownCard, plus a second contact-data row added
        // here.
        BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        // The expected list later puts Acme ahead of the Globex added below, so Acme has to come
        // with the card that ownCard creates.
        long cardId = NewCardsActivityTest.ownCard(resolver);
        ContentValues values = new ContentValues();
        values.put("contact_id", cardId);
        // A data row of content_mimetype 4 with Globex in data6. The assertion on the started
        // intent expects Globex, so this row gives the card its second company.
        values.put("content_mimetype", 4);
        values.put("data6", "Globex");
        values.put("data4", "Advisor");
        resolver.insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values);
        // With a null selection the update touches every account row, making this card the default
        // own card. loadCurrentAccount then rereads the account so the app sees the change.
        values = new ContentValues();
        values.put("def_mycard", cardId);
        resolver.update(ProviderSyncHelper.AccountsColumns.CONTENT_URI, values, null, null);
        app.loadCurrentAccount();
        values = new ContentValues();
        // A notify row of type 1051 with id "a1". data3 is a time in seconds one day past now (now
        // / 1000 + 86400, 86,400 s being a day), and the content is the message's nested JSON with
        // type 7 and its title.
        values.put("type", 1051);
        values.put("time", System.currentTimeMillis());
        values.put("data1", "a1");
        values.put("data3", System.currentTimeMillis() / 1000 + 86400);
        values.put("content", "{\"content\":{\"type\":7,\"title\":\"Your company pages\",\"skip_type\":0,\"skip_url\":\"16\"}}");
        resolver.insert(CardContract.Notify.CONTENT_URI, values);

        AppCompatActivity activity = tapTheFirstMessage();

        // getNextStartedActivity hands over, and consumes, the intent that the tap started. It
        // returns null if nothing was started, which the next assertion catches.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(MyCompanyListActivity.class.getName(), opened.getComponent().getClassName());
        // Both company names travel as a string ArrayList extra, in card order.
        assertEquals(Arrays.asList("Acme", "Globex"), opened.getStringArrayListExtra("INTENT_COMPANES"));
        // the list of the two is titled for several companies
        assertEquals("My companies", Robolectric.buildActivity(MyCompanyListActivity.class, opened).setup().get().getTitle().toString());
        // Undoes this test's setup by removing the card and setting def_mycard back to -1 on every
        // account row.
        resolver.delete(ProviderSyncHelper.CardsColumns.CONTENT_URI, "_id=" + cardId, null);
        values = new ContentValues();
        values.put("def_mycard", -1);
        resolver.update(ProviderSyncHelper.AccountsColumns.CONTENT_URI, values, null, null);
    }

    /** A claim of one's card left by an older version, whose card names no company: the assistant still opens, and the claim is cleared. */
    @Test
    public void anOldClaimOfACardWithoutACompanyLetsTheAssistantOpen() throws Exception {
        BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();
        // The account is loaded first because getCurrentAccount() supplies the uid for the cached
        // card's path below.
        app.loadCurrentAccount();
        ContentValues values = new ContentValues();
        // A robot message row with type 10, robot_sub_type 3 and robot id "r1", marked downloaded
        // and with both status columns at 0. The final query looks for this row by its
        // robot_sub_type.
        values.put("type", 10);
        values.put("robot_sub_type", 3);
        values.put("data_is_download", 1);
        values.put("status", 0);
        values.put("status_process", 0);
        values.put("robot_msg_id", "r1");
        app.getContentResolver().insert(MessageContract.CONTENT_URI, values);
        // The cached card lives at cacheDir plus the account uid. mkdirs makes the folder if it is
        // missing, because Files.write does not create parent directories.
        File card = new File(CardUpdateHelper.cacheDir + app.getCurrentAccount().getUid());
        card.getParentFile().mkdirs();
        // The vCard has N and FN lines but no ORG line, so the card names no company.
        Files.write(card.toPath(), "BEGIN:VCARD\nVERSION:3.0\nN:Lee;Ann;;;\nFN:Ann Lee\nEND:VCARD\n".getBytes());

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.Theme_AppCompat_Light);
        AppCompatActivity activity = controller.setup().get();
        AssistantFragment fragment = new AssistantFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // Reaching this line shows that attaching the fragment did not throw over the company-less
        // card.
        assertTrue(fragment.isAdded());
        // Zero rows with robot_sub_type 3 means that opening the assistant removed the claim
        // message.
        try (Cursor c = app.getContentResolver().query(MessageContract.CONTENT_URI, null, "robot_sub_type=3", null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    /** An exchange request that arrived waits on top of the card holder; Agree sends the exchange and the request goes. */
    @Test
    public void anExchangeRequestShowsInTheCardHolderAndAgreeExchanges() throws Exception {
        // try-with-resources closes the IM server at the end of the test, whether it passes or
        // fails.
        try (SignedInImServer im = new SignedInImServer(request -> null)) {
            BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();
            NewCardsActivityTest.ownCard(app.getContentResolver());
            app.loadCurrentAccount();
            // The exchange request from user 1008, with name, company and position, is stored as
            // an assistant message before MainActivity starts, so the card holder lists it on its
            // first load.
            AssistantUtil.insertCardExchangeMsg(app, new RequestExchangeCardMsg(new JSONObject(
                    "{\"uid\":\"1008\",\"from_name\":\"Bo Chen\",\"from_company\":\"Globex\",\"from_position\":\"CFO\"}")));
            new MainActivityTest().syncServiceRuns();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            RecyclerView list = main.findViewById(R.id.recycler_view);
            // Waits up to 500 rounds of 20 ms for the card holder's list to show the request.
            for (int i = 0; i < 500 && list.getAdapter().getItemCount() == 0; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            View agree = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_assistant_action);
            // the whole request, its Agree button too, stands in the card holder's header
            assertTrue(agree.isShown() && agree.getHeight() > 0 && agree.getBottom() <= ((View) agree.getParent()).getHeight());
            // The list is at least as tall as its first child's bottom edge, so the request row is
            // not cut off.
            assertTrue(list.getHeight() >= list.getChildAt(0).getBottom());

            // Agree must send the exchange to the IM server: the request recorded for "5117"
            // carries the requester's uid, 1008.
            agree.performClick();
            assertEquals("1008", im.next("5117").getString("uid"));
            // The button then shows the success text and is disabled, so a second tap cannot send
            // the exchange again.
            assertEquals(app.getString(R.string.c_text_exchange_success), ((android.widget.Button) agree).getText().toString());
            assertTrue(!agree.isEnabled());
            // Each round sleeps 20 ms and moves the main looper 100 ms ahead. 250 rounds give the
            // answered request up to 25 s of looper time to leave the list.
            for (int i = 0; i < 250 && list.getAdapter().getItemCount() > 0; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertEquals(0, list.getAdapter().getItemCount());
        }
    }

    /**
     * The server found a card of one's own, turned a quarter: with no card of one's own yet, Save in the message keeps
     * it as one's card, its picture too, with a thumbnail a quarter of the picture's size, turned as the card is; the
     * app's next start sends the Save to the server.
     */
    @Test
    public void aClaimedCardSavedAsMyCardKeepsATurnedThumbnail() throws Exception {
        try (SignedInImServer im = new SignedInImServer(request -> null, "CamCardTS")) {
            BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();
            // The handler reads the whole upload before answering, then replies 200 with a JSON
            // url of "card1.jpg", giving the exact body length as the content length.
            im.http.createContext("/upload_image", exchange -> {
                exchange.getRequestBody().readAllBytes();
                byte[] answer = "{\"url\":\"card1.jpg\"}".getBytes();
                exchange.sendResponseHeaders(200, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            });
            // Gives TianShuAPI a base URL on the local server, using the port it bound, so the
            // app's requests can reach the /upload_image context above.
            TianShuAPI.getUserInfo().appendSAPI("http://127.0.0.1:" + im.http.getAddress().getPort());
            // Storage is reported as mounted so that code which checks external storage before
            // writing card pictures goes ahead.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // the downloaded claim: the card and its front picture, 800 x 480, kept turned by 90 degrees
            File front = new File(CardUpdateHelper.cardUpdateDir + "1000/frontImage.jpg");
            front.getParentFile().mkdirs();
            // The front picture is 800 x 480, saved as JPEG at quality 90. It is the size that the
            // thumbnail check below scales and turns.
            Bitmap picture = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(front)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // The claim's vCard, its picture path and its angle of 90 all describe the same card,
            // and msgId "m1" ties it to the message inserted next and to the feedback checked at
            // the end.
            MyCardUpdateInfo claim = new MyCardUpdateInfo(new JSONObject().put("vcf_string",
                    "BEGIN:VCARD\nVERSION:3.0\nN:Lee;Ann;;;\nFN:Ann Lee\nORG:Acme\nTITLE:CTO\nX-IS-ANGLE:90\nEND:VCARD\n")
                    .put("picPath", front.getPath()).put("angle", 90).put("msgId", "m1"));
            AssistantUtil.insertClaimCardMsg(app, "m1", claim, "Ann Lee", "Acme", "CTO");

            // With no own card yet, tapping the claim message opens the card identification screen
            // rather than saving at once.
            AppCompatActivity activity = tapTheFirstMessage();
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(MyCardIdentificationFragment.Activity.class.getName(), opened.getComponent().getClassName());
            MyCardIdentificationFragment.Activity claimed = Robolectric.buildActivity(
                    MyCardIdentificationFragment.Activity.class, opened).setup().get();
            // as on a new install, the picture folder is not made yet (the launch's image check makes it in its own thread)
            Util.deletePath(PathConstants.imgsDir);
            claimed.findViewById(R.id.btn_save).performClick();

            // The thumbnail row appears after the save's background work, so the loop polls up to
            // 500 rounds of 20 ms. Each round reads data5 of the content_mimetype 12 row on the
            // current own card, whose id is looked up again every round.
            String thumb = null;
            for (int i = 0; i < 500 && thumb == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                try (Cursor c = app.getContentResolver().query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, new String[] {"data5"},
                        "content_mimetype=12 AND contact_id=" + Util.getMyCardId(app), null, null)) {
                    thumb = c.moveToFirst() ? c.getString(0) : null;
                }
            }
            // inJustDecodeBounds reads only the JPEG's size without decoding pixels. The 800 x 480
            // picture turned 90 degrees is 480 x 800, and a quarter of that is 120 x 200.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(thumb, bounds);
            assertEquals(120, bounds.outWidth);
            assertEquals(200, bounds.outHeight);

            // the app's next start (its launcher screen) sends the message's Save to the feedback address: the JDK
            // asks the proxy selector as the app opens it, while the records that it sends stand in its temporary file
            List<String> sent = new CopyOnWriteArrayList<>();
            // The JVM default selector is kept so it can answer every select call and be restored
            // afterwards.
            ProxySelector system = ProxySelector.getDefault();
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    try {
                        // Only the feedback request is recorded. The temporary file is read while
                        // the connection is being opened, which is when the records are still in
                        // it.
                        if (uri.getPath().endsWith("/msg_feedback")) {
                            sent.add(new String(Files.readAllBytes(new File(PathConstants.tmpDir + "tmpFeed").toPath())));
                        }
                    } catch (IOException e) {
                        // A read failure is recorded as text, so the assertion below fails showing
                        // the exception rather than an empty list.
                        sent.add(e.toString());
                    }
                    // Answering with the default selector's choice lets the connection go ahead as
                    // it normally would.
                    return system.select(uri);
                }

                @Override
                public void connectFailed(URI uri, SocketAddress address, IOException e) {
                }
            });
            try {
                BcrFirstLaunchGuide guide = Robolectric.buildActivity(BcrFirstLaunchGuide.class, new Intent(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, BcrFirstLaunchGuide.class)).setup().get();
                // Grants whatever the launcher screen asked for, then delivers the result by hand
                // with two grant codes of 0 (PackageManager.PERMISSION_GRANTED), one for each of
                // the two permissions it asks for.
                String[] asked = shadowOf(guide).getLastRequestedPermission().requestedPermissions;
                shadowOf(app).grantPermissions(asked);
                guide.onRequestPermissionsResult(123, asked, new int[] {0, 0});
                // select runs on the app's networking thread while this loop reads sent, which is
                // why sent is a CopyOnWriteArrayList.
                for (int i = 0; i < 500 && sent.isEmpty(); i++) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idle();
                }
            } finally {
                // Restoring the selector in finally keeps later tests from going through this
                // one's recording selector, even when the launch throws.
                ProxySelector.setDefault(system);
            }
            // Exactly one feedback send. It must name message m1 and the Dsave action, and the
            // sent text is the assertion's message if it fails.
            assertEquals(1, sent.size());
            assertTrue(sent.get(0), sent.get(0).contains("\"MsgId\":\"m1\"") && sent.get(0).contains("\"Dsave\""));
            app.getContentResolver().delete(ProviderSyncHelper.CardsColumns.CONTENT_URI, "_id=" + Util.getMyCardId(app), null);
        }
    }

    /** The assistant's list in a host screen, holding the given messages (contents, newest first) once listed. */
    static AssistantFragment listing(String... contents) throws InterruptedException {
        // Removing earlier type 1051 rows first means the list holds only the contents given here.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.delete(CardContract.Notify.CONTENT_URI, "type=1051", null);
        long now = System.currentTimeMillis();
        for (int i = 0; i < contents.length; i++) {
            ContentValues values = new ContentValues();
            values.put("type", 1051);
            // Times step back 1000 ms per index, so contents[0] is the newest and is expected
            // first. Ids run m0, m1 and so on.
            values.put("time", now - i * 1000L);
            values.put("data1", "m" + i);
            values.put("data3", now / 1000 + 86400);
            values.put("content", contents[i]);
            resolver.insert(CardContract.Notify.CONTENT_URI, values);
        }
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.Theme_AppCompat_Light);
        AssistantFragment fragment = new AssistantFragment();
        controller.setup().get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Waits until every given message has reached the fragment, up to 500 rounds of 20 ms.
        for (int i = 0; i < 500 && fragment.messages.size() < contents.length; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return fragment;
    }

    /** The titles that the list shows, from its top message down, once laid out again. */
    static List<String> shownTitles(AssistantFragment fragment) {
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        // requestLayout makes the measure and layout below run a full pass again after adapter
        // changes, so the view holders match the current items.
        list.requestLayout();
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);
        List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Titles are read by adapter position, so the returned order is the adapter's order
            // from position 0.
            titles.add(((android.widget.TextView) list.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.tv_assistant_title)).getText().toString());
        }
        return titles;
    }

    /** A message that goes once tapped leaves the list, and the message under it shows on top. */
    @Test
    public void aMessageThatGoesOnceTappedLeavesTheOneUnderItOnTop() throws Exception {
        // Only the first message carries "disappear": 1, and both open a URL on tap, so only that
        // flag separates the message that goes from the one that stays.
        AssistantFragment fragment = listing(
                "{\"content\":{\"type\":7,\"title\":\"Read me\",\"skip_type\":1,\"skip_url\":\"http://127.0.0.1/a\",\"disappear\":1}}",
                "{\"content\":{\"type\":7,\"title\":\"Still here\",\"skip_type\":1,\"skip_url\":\"http://127.0.0.1/b\"}}");
        assertEquals(Arrays.asList("Read me", "Still here"), shownTitles(fragment));
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.panel_content_assistant_msg).performClick();

        // After the tap only the second message is listed.
        assertEquals(Arrays.asList("Still here"), shownTitles(fragment));
        // Deletes the seeded rows so later listings start empty.
        RuntimeEnvironment.getApplication().getContentResolver().delete(CardContract.Notify.CONTENT_URI, "type=1051", null);
    }

    /** Closing the top one of two messages: the list never shows the other one twice, and then shows it alone. */
    @Test
    public void aClosedMessageGoesWithoutTheOtherShowingTwice() throws Exception {
        AssistantFragment fragment = listing(
                "{\"content\":{\"type\":7,\"title\":\"Close me\"}}", "{\"content\":{\"type\":7,\"title\":\"Keep me\"}}");
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        // This first call only lays the list out, so the view holder at position 0 exists for the
        // close click.
        shownTitles(fragment);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_assistatn_close).performClick();

        List<String> shown = shownTitles(fragment);
        // Comparing the list's size with the size of its HashSet fails if any title is shown twice
        // while the close is still in progress.
        assertEquals(shown.toString(), shown.size(), new java.util.HashSet<>(shown).size());
        // Running 800 ms of main-looper time lets the delayed work of the close finish before the
        // final check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(Arrays.asList("Keep me"), shownTitles(fragment));
        RuntimeEnvironment.getApplication().getContentResolver().delete(CardContract.Notify.CONTENT_URI, "type=1051", null);
    }
}
