/*
 * Tests how a card shared in a chat ends up saved. Each test starts a loopback HTTP server that
 * answers as the card server and points the user info at it. It then creates a chat session
 * holding one share-card message, opens the chat screen, and taps the card row. The started intent
 * is resolved through the package manager to confirm which screen handles it. That screen is then
 * built and polled through idleUntil, and its save button is tapped. Results are read from the
 * activity's result intent and the contacts data provider. tapCardMessage creates the server,
 * which tearDown stops, so each test must call it first.
 */
package com.pelrofen.camcard.cardinfo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.chat.ChatsDetailFragment;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.imhttp.ShareCardMsg;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * A card that someone shared in a chat: a tap on the card message looks the share up on the card
 * server (a local one here), opens the save-card screen through its action, and saving stores the
 * card in the card holder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelrofen.BCRLite.CCApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveCardActivityTest {
    /**
     * The found-share answer: ret 0 and one vcf JSON card. The card has a name, an organisation
     * whose third value is the title, a phone and a template id. The photo test swaps the template
     * id for a cardphoto entry.
     */
    static final String CARDS = "{\"ret\":0,\"vcfjson\":[{\"name\":[{\"VALUE\":[\"Chen\",\"Bo\",\"\",\"\",\"\"]}],"
            + "\"org\":[{\"VALUE\":[\"Acme\",\"\",\"Sales lead\"]}],\"telephone\":[{\"VALUE\":\"+86 21 5555 0101\"}],\"templateid\":\"default\"}]}";
    /**
     * Set only by tapCardMessage and stopped in tearDown.
     */
    HttpServer server;
    /** What the card server answers for the share under tarkey K1. */
    String cards = CARDS;

    @After
    public void tearDown() {
        // A zero delay stops the server at once without waiting on open exchanges. Clearing the
        // user info drops the loopback address before the next test.
        server.stop(0);
        TianShuAPI.getUserInfo().clear();
    }

    /**
     * Polls a condition up to 1000 times at 20 ms, about 20 s, idling the main looper each round
     * so work posted from other threads gets delivered. It returns quietly on time-out; callers
     * assert afterwards.
     */
    static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Bo Chen's card message (count cards under tarkey K1) tapped in his chat: the save intent it starts and the screen that takes it. */
    Intent tapCardMessage(String count, Class<?> screen) throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress. 5 is the
        // backlog of queued connections.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 5);
        server.createContext("/download_http_shared_vcf", exchange -> {
            // Only a query naming tarkey K1 gets the cards. Any other share gets ret 105, so the
            // test only passes if the request carries the message's link key.
            byte[] body = (exchange.getRequestURI().getQuery().contains("tarkey=K1") ? cards : "{\"ret\":105}")
                    .getBytes(StandardCharsets.UTF_8);
            // The exact body length is sent as the content length. Closing the stream in
            // try-with-resources ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        TianShuAPI.getUserInfo().clear();
        // Points the card server base at the loopback server.
        TianShuAPI.getUserInfo().appendSAPI("http://127.0.0.1:" + server.getAddress().getPort());

        Context app = RuntimeEnvironment.getApplication();
        // The session id ties the card message and the chat screen's intent together.
        long sessionId = ChatHelper.createSession(app, "Bo Chen", null, 0, "1002", null);
        // The count is the number of cards in the share. The tests pass 1 to reach the single-card
        // screen and 2 to reach the list screen, while the link carries the tarkey K1 that the
        // server matches.
        ShareCardMsg card = new ShareCardMsg(count, "Bo Chen's card", "Bo Chen", "Acme", "Sales lead",
                "https://cc.example/s?tarkey=K1", null);
        // The share-card message's JSON is stored as the message body, under a message id built
        // from the count.
        ChatHelper.addChatMessage(app, "1002", "Bo Chen", sessionId, card.toJSONObject().toString(), "m" + count, 2,
                System.currentTimeMillis(), 12, false, 1, -1);
        ContactInfo peer = new ContactInfo();
        peer.setUserId("1002");
        peer.setName("Bo Chen");
        peer.setAvatarLoaclPath(new File(app.getFilesDir(), "bo.jpg").getPath());
        Intent chatIntent = new Intent(app, ChatsDetailFragment.Activity.class).putExtra("EXTRA_SESSION_ID", sessionId)
                .putExtra("EXTRA_SESSION_TYPE", 0).putExtra("EXTRA_CARD_INFO", peer);
        ChatsDetailFragment.Activity chat = Robolectric.buildActivity(ChatsDetailFragment.Activity.class, chatIntent).setup().get();
        ListView list = chat.findViewById(R.id.listview_chats_detail);
        // The adapter is filled after setup, so the test waits for at least one row before
        // searching it.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        View cardRow = null;
        // getView inflates each row afresh, and the loop stops at the first row that has a card
        // container. If no row has one, cardRow stays null and performClick throws.
        for (int i = 0; i < list.getAdapter().getCount() && cardRow == null; i++) {
            cardRow = list.getAdapter().getView(i, null, list).findViewById(R.id.container_card);
        }
        cardRow.performClick();

        // A one-slot array lets the lambda keep the intent it polls for, since a lambda may only
        // capture effectively final locals.
        ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
        // getNextStartedActivityForResult removes the intent it returns, so the polled value has
        // to be kept rather than fetched again.
        idleUntil(() -> (opened[0] = shadowOf(chat).getNextStartedActivityForResult()) != null);
        assertNotNull(opened[0]);
        // Resolving the intent with flags 0 returns the activity whose intent filter matches it.
        // This checks that the manifest routes the share to the expected screen.
        ResolveInfo handler = app.getPackageManager().resolveActivity(opened[0].intent, 0);
        assertEquals(screen.getName(), handler.activityInfo.name);
        // The copy gets an explicit class name so the resolved screen is built with the same
        // action and extras.
        return new Intent(opened[0].intent).setClassName(app, handler.activityInfo.name);
    }

    @Test
    public void aCardSharedInAChatIsSaved() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // a new install: the folder that the saves write card faces in is not there yet
        Util.deletePath(Const.cardImagesDir);
        // With the card images folder deleted, the save has to create it before writing the card
        // face. The last query checks that a file was written there.
        Intent intent = tapCardMessage("1", SaveCardActivity.class);
        SaveCardActivity save = Robolectric.buildActivity(SaveCardActivity.class, intent).setup().get();
        TextView title = save.findViewById(R.id.tv_card_info_title);
        // Both the shared card info and the template bitmap arrive after setup. The extra idle
        // that follows lets views bound from them update before their text is read.
        idleUntil(() -> save.sharedCardInfo != null && save.templateBitmap != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bo Chen", ((TextView) save.findViewById(R.id.tv_card_info_name)).getText().toString());
        assertEquals("Sales lead", title.getText().toString());
        assertEquals("Acme", ((TextView) save.findViewById(R.id.tv_card_info_org)).getText().toString());
        // The decor view is laid out at 480×800 and drawn into a bitmap. The bitmap is saved as a
        // PNG under target/screens; no assertion reads it.
        View root = save.getWindow().getDecorView();
        root.layout(0, 0, 480, 800);
        Bitmap png = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(png));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/save-card.png")) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        save.findViewById(R.id.btn_save_card).performClick();
        idleUntil(save::isFinishing);
        assertTrue(save.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());
        // -1 comes back when the extra is missing, so cardId > 0 checks that the save reported a
        // real row id.
        long cardId = shadowOf(save).getResultIntent().getLongExtra("EXTRA_ONSAVEBACK_CARD_ID", -1);
        assertTrue(cardId > 0);
        // As the assertions show, data1 of the mimetype 1 row holds the name. data1 of the
        // mimetype 12 row is checked as a path to an existing file.
        Cursor c = app.getContentResolver().query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                new String[] {"data1"}, "contact_id=? AND content_mimetype=1",
                new String[] {String.valueOf(cardId)}, null);
        assertTrue(c.moveToFirst());
        assertEquals("Bo Chen", c.getString(0));
        c.close();
        c = app.getContentResolver().query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                new String[] {"data1"}, "contact_id=? AND content_mimetype=12", new String[] {String.valueOf(cardId)}, null);
        assertTrue(c.moveToFirst() && new File(c.getString(0)).isFile());
        c.close();
    }

    @Test
    public void aSharedCardWithAPhotoIsSavedWithItsPhoto() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        com.pelrofen.camcard.mycard.fragment.MeProfileFragmentTest.signIn((com.pelrofen.camcard.BcrApplication) app, -1);
        // Replacing the template id with a cardphoto entry makes the shared card one that carries
        // a photo.
        cards = CARDS.replace("\"templateid\":\"default\"", "\"cardphoto\":[\"P1\",\"0\"]");
        Intent intent = tapCardMessage("1", SaveCardActivity.class);
        byte[] photo = java.nio.file.Files.readAllBytes(com.pelrofen.camcard.CardImages.write(
                new File(app.getCacheDir(), "bo-card.jpg"), com.pelrofen.camcard.CardImages.ADA).toPath());
        // The context is added to the already running server before the save screen is built, so
        // the photo request from the save finds it.
        server.createContext("/downfile", exchange -> {
            exchange.sendResponseHeaders(200, photo.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(photo);
            }
        });
        SaveCardActivity save = Robolectric.buildActivity(SaveCardActivity.class, intent).setup().get();
        idleUntil(() -> save.sharedCardInfo != null);
        save.findViewById(R.id.btn_save_card).performClick();
        idleUntil(save::isFinishing);
        long cardId = shadowOf(save).getResultIntent().getLongExtra("EXTRA_ONSAVEBACK_CARD_ID", -1);
        Cursor c = app.getContentResolver().query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                new String[] {"data1"}, "contact_id=? AND content_mimetype=12", new String[] {String.valueOf(cardId)}, null);
        // the card face is fetched from the card server and kept with the card
        assertTrue(c.moveToFirst() && c.getString(0) != null);
        // The stored file has the same length as the served bytes.
        assertEquals(photo.length, new File(c.getString(0)).length());
        c.close();
    }

    @Test
    public void severalCardsSharedInAChatAreListedAndSaved() throws Exception {
        // A count of 2 makes the tap open the list screen. The server still answers with one card,
        // so the list shows one row.
        SaveCardsListActivity list = Robolectric.buildActivity(SaveCardsListActivity.class,
                tapCardMessage("2", SaveCardsListActivity.class)).setup().get();
        ListView cards = list.findViewById(R.id.listview_cards_list);
        idleUntil(() -> cards.getAdapter().getCount() > 0);
        assertEquals(1, cards.getAdapter().getCount());
        assertEquals("Sales lead", ((TextView) cards.getAdapter().getView(0, null, cards)
                .findViewById(R.id.tv_save_card_title)).getText().toString());
        list.findViewById(R.id.btn_save_card).performClick();
        idleUntil(list::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // The ids come back as a serializable list, with one entry here for the one saved card.
        assertEquals(1, ((java.util.List<?>) shadowOf(list).getResultIntent().getSerializableExtra("EXTRA_ONSAVEBACK_CARD_IDS")).size());
    }
}
