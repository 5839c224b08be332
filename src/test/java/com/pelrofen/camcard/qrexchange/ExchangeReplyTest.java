/*
 * Each test starts a local HTTP card server that serves files by their file_name query value and
 * points the user's SAPI address at it. A SignedInImServer answers a single 5114 request with an
 * exchange reply naming a uid and a vcf id. Pushing a 5006 notice starts the flow, and the test
 * then polls the providers for its outcome. The finally blocks stop the server and remove the
 * cards, rows and files the test left behind.
 */
package com.pelrofen.camcard.qrexchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.CardImages;
import com.pelrofen.camcard.cardholder.CardHolderJobsTest;
import com.pelrofen.camcard.cardinfo.fragments.CardViewFragment;
import com.pelrofen.camcard.chat.SignedInImServer;
import com.pelrofen.camcard.main.activitys.MainActivity;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.tianshu.TianShuAPI;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reply to a QR exchange, told by the IM server, adds the other's card, as the card server keeps it for the user. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeReplyTest {
    /**
     * Gives each test fresh files for the test pictures and deletes them afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** A replied card whose vCard names no cloud id is listed in the card holder with its picture, and its page opens. */
    @Test
    public void theRepliedCardIsListedAndOpens() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Clearing cards first means the list count and the queries see only this test's card.
        CardHolderJobsTest.clearCards(app);
        // The handler reads this map on the HTTP server's own threads.
        Map<String, byte[]> cloud = new ConcurrentHashMap<>();
        cloud.put("x-77.vcf", ("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Emmy Noether\r\nN:Noether;Emmy;;;\r\n"
                + "ORG:Erlangen\r\nX-IS-CARD-PHOTO:emmy.jpg\r\nEND:VCARD\r\n").getBytes("UTF-8"));
        // The picture is served under the name that the vCard's X-IS-CARD-PHOTO line gives.
        cloud.put("emmy.jpg", Files.readAllBytes(CardImages.write(tmp.newFile("emmy.jpg"), CardImages.ADA).toPath()));
        // Port 0 lets the system choose a free port, which is read back through
        // getAddress().getPort() to build the SAPI URL.
        HttpServer cards = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        cards.createContext("/download_person_data", exchange -> {
            // The regex keeps only the file_name value, so "a=1&file_name=x-77.vcf&b=2" yields
            // "x-77.vcf". A query with no file_name is left whole, misses the map and gets a 404.
            byte[] file = cloud.get(exchange.getRequestURI().getQuery().replaceAll(".*file_name=([^&]*).*", "$1"));
            // A length of -1 sends no body with the 404, and a 200 sends the file's exact length.
            exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
            if (file != null) {
                exchange.getResponseBody().write(file);
            }
            exchange.close();
        });
        cards.start();
        String reply = new JSONObject().put("ret", 0).put("data", new JSONArray().put(new JSONObject().put("type", 9).put("time", 9)
                .put("content", new JSONObject().put("uid", "7077").put("vcf_id", "x-77.vcf").put("from_type", 1)))).toString();
        AtomicBoolean told = new AtomicBoolean();
        // getAndSet(false) answers only the first 5114 request after told is armed and returns
        // null for every other message, including later 5114 requests.
        try (SignedInImServer im = new SignedInImServer(m -> "5114".equals(m.optString("api_type")) && told.getAndSet(false) ? reply : null)) {
            TianShuAPI.getUserInfo().appendSAPI("http://127.0.0.1:" + cards.getAddress().getPort());
            // Arming happens only after the card server address is set, so no reply is handed out
            // before that.
            told.set(true);
            im.push("{\"api_type\":5006,\"api_content\":{\"type\":4}}");
            long card = -1;
            // the card is saved with its picture and the picture's thumbnail, where its rows name them
            for (int i = 0; i < 250 && card < 0; i++) {
                // 250 passes at 20 ms give about five seconds of polling.
                Thread.sleep(20);
                try (Cursor c = app.getContentResolver().query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                        new String[] {"contact_id", "data1", "data5"}, "content_mimetype=12 AND data5 IS NOT NULL", null, null)) {
                    card = c.moveToFirst() ? c.getLong(0) : -1;
                    // While no card has been found the assertion holds trivially, because && binds
                    // tighter than ||. Once a row appears, both the path in data1 and the path in
                    // data5 must be files.
                    assertTrue(card < 0 || new File(c.getString(1)).isFile() && new File(c.getString(2)).isFile());
                }
            }
            MainActivity main = CardHolderJobsTest.startMain(app);
            ListView list = main.findViewById(R.id.lv_people);
            // a header row, the card, a footer row
            assertEquals(3, list.getAdapter().getCount());
            // Position 1 is the card, since the header row takes position 0.
            assertEquals("Emmy Noether", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.nameText)).getText().toString());
            // Clicks with the same view, position and id that a tap on that row would give.
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
            Intent page = shadowOf(main).getNextStartedActivity();
            assertEquals(card, page.getLongExtra("contact_id", -1));
            // The card page built from that intent is expected to stay open rather than finish at
            // once.
            assertFalse(Robolectric.buildActivity(CardViewFragment.Activity.class, page).setup().get().isFinishing());
        } finally {
            // stop(0) closes the server without waiting, and clearCards removes the card so later
            // tests do not see it.
            cards.stop(0);
            CardHolderJobsTest.clearCards(app);
        }
    }

    /** A replied card whose picture breaks off in its download is added without the cut-off picture. */
    @Test
    public void aRepliedCardsPictureCutOffInItsDownloadIsNotKept() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CardHolderJobsTest.clearCards(app);
        byte[] vcf = ("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Emmy Noether\r\nN:Noether;Emmy;;;\r\n"
                + "X-IS-CARD-PHOTO:noether.jpg\r\nEND:VCARD\r\n").getBytes("UTF-8");
        byte[] picture = Files.readAllBytes(CardImages.write(tmp.newFile("noether.jpg"), CardImages.ADA).toPath());
        HttpServer cards = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        cards.createContext("/download_person_data", exchange -> {
            // Any request other than the one for the vCard is treated as the picture download.
            boolean card = exchange.getRequestURI().getQuery().contains("file_name=x-78.vcf");
            // For the picture, a length of 0 makes the server use chunked transfer of unknown
            // length.
            exchange.sendResponseHeaders(200, card ? vcf.length : 0);
            // Only half the picture is sent, so a 10,000-byte image stops after 5,000 bytes.
            exchange.getResponseBody().write(card ? vcf : java.util.Arrays.copyOf(picture, picture.length / 2));
            if (!card) {
                exchange.getResponseBody().flush();
                // Throwing after the flush ends the exchange without finishing the chunked body,
                // so the client sees the download break off.
                throw new java.io.IOException("the connection breaks");
            }
            exchange.close();
        });
        cards.start();
        String reply = new JSONObject().put("ret", 0).put("data", new JSONArray().put(new JSONObject().put("type", 9).put("time", 9)
                .put("content", new JSONObject().put("uid", "7078").put("vcf_id", "x-78.vcf").put("from_type", 1)))).toString();
        AtomicBoolean told = new AtomicBoolean();
        android.net.Uri remind = android.net.Uri.parse("content://com.pelrofen.camcard.im.provider/remind");
        try (SignedInImServer im = new SignedInImServer(m -> "5114".equals(m.optString("api_type")) && told.getAndSet(false) ? reply : null)) {
            TianShuAPI.getUserInfo().appendSAPI("http://127.0.0.1:" + cards.getAddress().getPort());
            told.set(true);
            im.push("{\"api_type\":5006,\"api_content\":{\"type\":4}}");
            // the reply is done with once its sender's notice setting is kept
            boolean done = false;
            // Polls for about five seconds, stopping once a remind row for user 7078 exists.
            for (int i = 0; i < 250 && !done; i++) {
                Thread.sleep(20);
                try (Cursor c = app.getContentResolver().query(remind, null, "user_id='7078'", null, null)) {
                    done = c.moveToFirst();
                }
            }
            assertTrue(done);
            try (Cursor c = app.getContentResolver().query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                    new String[] {"data1"}, "content_mimetype=12", null, null)) {
                // The card's content_mimetype 12 row must exist, but the file path in its data1
                // must not.
                assertTrue(c.moveToFirst());
                assertFalse(new File(c.getString(0)).exists());
            }
        } finally {
            cards.stop(0);
            // Removes the remind row, the picture file of that name and the cards, so later tests
            // start without them.
            app.getContentResolver().delete(remind, "user_id='7078'", null);
            new File(com.pelrofen.camcard.PathConstants.imgsDir + "noether.jpg").delete();
            CardHolderJobsTest.clearCards(app);
        }
    }
}
