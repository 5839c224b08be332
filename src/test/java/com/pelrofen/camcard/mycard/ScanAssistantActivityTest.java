/*
 * Each test signs in through a SignedInImServer whose handler answers api_type 4214 with a boss
 * u9. The test then opens ScanAssistantActivity as openMyBoss does, with EXTRA_FROM_TYPE 2. The
 * first test adds a local HttpServer for /upload_boss_card and follows capture, editor and Send.
 * The second removes the boss and reads the 4216 request sent to the IM server. idleUntil polls
 * the looper until a condition holds or about 10 s pass.
 */
package com.pelrofen.camcard.mycard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrCaptureActivity;
import com.pelrofen.camcard.CardImages;
import com.pelrofen.camcard.EditContactActivity2;
import com.pelrofen.camcard.capture.CaptureFragmentTest;
import com.pelrofen.camcard.chat.SignedInImServer;
import com.pelrofen.tianshu.TianShuAPI;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** My boss, opened from the card holder's boss entry as the people screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class ScanAssistantActivityTest {
    /**
     * Holds card.jpg for the capture; JUnit deletes the folder after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * My boss's Take cards opens the capture in boss mode; the photographed card's editor offers Send in its
     * bar (not Save), and Send hands the card and its photo to the card server for the boss.
     */
    @Test
    public void aCardTakenForTheBossIsSentToTheBoss() throws Exception {
        // Port 0 takes any free port, which is read back with getAddress().getPort().
        HttpServer cards = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        BlockingQueue<String> sent = new LinkedBlockingQueue<>();
        cards.createContext("/upload_boss_card", exchange -> {
            // The query's jsonsize gives the byte length of the JSON at the head of the body; more
            // bytes follow it. For jsonsize=120, the first 120 bytes are decoded as UTF-8 and
            // queued.
            int size = Integer.parseInt(exchange.getRequestURI().getQuery().replaceAll(".*jsonsize=(\\d+).*", "$1"));
            sent.add(new String(exchange.getRequestBody().readAllBytes(), 0, size, StandardCharsets.UTF_8));
            // The length 2 matches the two bytes of "{}" written next.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        cards.start();
        // try-with-resources closes the IM server; the finally block stops the card server even
        // when an assertion fails.
        try (SignedInImServer server = signedInWithBoss()) {
            // Gives the user info the local card server's base address, so the upload goes to the
            // handler above.
            TianShuAPI.getUserInfo().appendSAPI("http://127.0.0.1:" + cards.getAddress().getPort());
            ScanAssistantActivity assistant = openMyBoss();
            assistant.findViewById(R.id.btn_take_boss_card).performClick();
            // Camera permission is granted before the capture activity is set up from the intent
            // that Take cards started.
            shadowOf(assistant.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
            BcrCaptureActivity capture = Robolectric.buildActivity(BcrCaptureActivity.class,
                    shadowOf(assistant).getNextStartedActivity()).setup().get();
            // shoot feeds the written card picture to the capture and returns the intent that
            // opens the editor.
            Intent edit = CaptureFragmentTest.shoot(capture, CardImages.write(tmp.newFile("card.jpg"), CardImages.ADA));
            EditContactActivity2 editor = Robolectric.buildActivity(EditContactActivity2.class, edit).setup().get();
            Menu bar = editor.getToolbar().getMenu();
            // A single item: Send is offered and no Save item sits beside it.
            assertEquals(1, bar.size());
            assertEquals(editor.getString(R.string.send_btn), bar.getItem(0).getTitle().toString());
            bar.performIdentifierAction(R.id.menu_send_boss, 0);

            // poll waits up to 20 seconds for the handler to queue the JSON part.
            JSONObject card = new JSONObject(sent.poll(20, TimeUnit.SECONDS));
            assertEquals("u9", card.getString("boss_uid"));
            assertEquals("Ada Lovelace", card.getJSONObject("vcard").getString("namepy"));
            assertTrue(card.getJSONObject("jpg").has("cardphoto_size"));
            idleUntil(editor::isFinishing);
            // idleUntil gives up silently after its rounds, so the finish is asserted here.
            assertTrue(editor.isFinishing());
        } finally {
            cards.stop(0);
        }
    }

    /** The bar's Remove boss asks first, then asks the card server to remove the boss, and the screen closes. */
    @Test
    public void removeBossRemovesTheBossAtTheCardServer() throws Exception {
        try (SignedInImServer server = signedInWithBoss()) {
            ScanAssistantActivity activity = openMyBoss();

            Menu bar = activity.getToolbar().getMenu();
            assertEquals(activity.getString(R.string.cc_me_1_2_delete_boss_title), bar.getItem(0).getTitle().toString());
            assertTrue(bar.getItem(0).isVisible());
            bar.performIdentifierAction(R.id.menu_delete_boss, 0);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            // Takes the next message of api_type 4216 that the IM server receives, which must name
            // u9 for removal.
            JSONObject asked = server.next("4216");
            assertEquals("u9", asked.getString("del_user_id"));
            idleUntil(activity::isFinishing);
            assertTrue(activity.isFinishing());
        }
    }

    /** The card server of a signed-in user whose boss is u9, which the app asks for once its channel is up. */
    private static SignedInImServer signedInWithBoss() throws Exception {
        // The handler answers only api_type 4214, with u9 as the single boss; every other message
        // gets null.
        SignedInImServer server = new SignedInImServer(m -> "4214".equals(m.optString("api_type"))
                ? "{\"ret\":0,\"data\":{\"bosses\":[{\"user_id\":\"u9\",\"account\":\"boss@example.org\"}]}}" : null,
                "CamCardTS");
        // Waits until the boss cards view is marked shown, so the boss list has arrived before any
        // screen is opened.
        idleUntil(() -> CloudUtil.isBossCardsViewShown(RuntimeEnvironment.getApplication()));
        return server;
    }

    /** My boss, as the people screen's boss entry opens it. */
    private static ScanAssistantActivity openMyBoss() {
        ScanAssistantActivity activity = Robolectric.buildActivity(ScanAssistantActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScanAssistantActivity.class).putExtra("EXTRA_FROM_TYPE", 2))
                .setup().get();
        // Runs the screen's queued work so its bar and buttons are ready when returned.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Up to 500 rounds of a 20 ms sleep followed by a main-looper idle, about 10 s. Returns as
     * soon as done is true, or quietly when the rounds run out.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
