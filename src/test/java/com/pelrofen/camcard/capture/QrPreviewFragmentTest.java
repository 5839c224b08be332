/*
 * Drives the QR mode of the capture screen with generated code frames and checks which screen each
 * decoded text starts, and with which extras. The scan helper turns a QR bitmap into a frame of
 * one byte per pixel, feeds it to QrPreviewFragment and returns the first intent that the capture
 * screen starts. Tests that need a server bind one to a free loopback port and register its
 * address through TianShuAPI's user info, and stop each HttpServer in a finally block. readFrame
 * and writeFrame pack and unpack the scanner message server's length-prefixed, AesCipher-coded
 * frames.
 */
package com.pelrofen.camcard.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.BcrCaptureActivity;
import com.pelrofen.camcard.CamCardScannerActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardinfo.activities.SaveCardsListActivity;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.group.ServerGroupInfoFragment;
import com.pelrofen.camcard.mycard.ScanAssistantActivity;
import com.pelrofen.camcard.mycard.fragment.MeProfileFragmentTest;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.camcard.qrexchange.CardPreviewActivity;
import com.pelrofen.camcard.qrexchange.QRSupportMoreResultActivity;
import com.pelrofen.camcard.scanner.AesCipher;
import com.pelrofen.isshare.ColorResolver;
import com.pelrofen.nativelib.QREngine;
import com.pelrofen.tianshu.TianShuAPI;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The QR mode of the capture screen reads a card's vCard code from a camera frame and opens the card preview. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelrofen.BCRLite.CCApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrPreviewFragmentTest {
    /**
     * Newline-separated vCard text; the preview intent must carry exactly this string back, so any
     * change here changes both the code and the expected extra.
     */
    private static final String VCARD = "BEGIN:VCARD\nVERSION:3.0\nFN:Ada Lovelace\nTEL:+44 20 7946 0000\nEND:VCARD";

    @Test
    public void vCardCodeInAFrameOpensTheCardPreview() throws Exception {
        // the camera's picture shows, darkened, around the viewfinder's frame
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The add_qr_code extra opens the capture screen in QR mode, and animation_view is the
        // viewfinder overlay that the loop below draws onto a plain background.
        View finder = Robolectric.buildActivity(BcrCaptureActivity.class,
                new Intent(app, BcrCaptureActivity.class).putExtra("add_qr_code", true)).setup().get().findViewById(R.id.animation_view);
        int[] seen = new int[2];
        for (int i = 0; i < 2; i++) { // over a red and over a blue picture
            Bitmap screen = Bitmap.createBitmap(finder.getWidth(), finder.getHeight(), Bitmap.Config.ARGB_8888);
            // The solid fill stands for the camera picture under the overlay; finder.draw then
            // paints the overlay on top of it.
            screen.eraseColor(i == 0 ? Color.RED : Color.BLUE);
            finder.draw(new Canvas(screen));
            // Pixel (2, 2) sits in the corner, outside the viewfinder's clear frame, where only
            // the darkening overlay covers the picture.
            seen[i] = screen.getPixel(2, 2);
        }
        // Different colours over red and blue show that the overlay lets the picture through. A
        // red channel below 255 over pure red shows that it also darkens it; a fully opaque
        // overlay would give equal pixels, and a clear one would keep 255.
        assertTrue(seen[0] != seen[1] && Color.red(seen[0]) < 255);
        Intent preview = scan(VCARD);
        assertEquals(CardPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(VCARD, preview.getStringExtra("EXTRA_VCARD"));
    }

    /**
     * A shared cards link (whose cards the save screen fetches from a local card server by the link's
     * key), a secretary's code, a group's code and a web address each go where their kind leads.
     */
    @Test
    public void linksOpenWhatTheirKindLeadsTo() throws Exception {
        // total=2 while the server below returns only one card, so the list is awaited for a count
        // of 1, the number of cards actually returned.
        String share = "https://share.example/s?tarkey=K1&total=2";
        Intent save = scan(share);
        assertEquals("com.pelrofen.im.action_savecards", save.getAction());
        assertEquals(share, save.getStringExtra("share_card_url"));
        // Only a query with tarkey=K1 gets ret 0 and a card; any other query gets ret 105, so a
        // list with one row proves that the link's key reached the server.
        HttpServer server = serveSharedCards(query -> query.contains("tarkey=K1")
                ? "{\"ret\":0,\"vcfjson\":[{\"name\":[{\"VALUE\":[\"Chen\",\"Bo\",\"\",\"\",\"\"]}]}]}"
                : "{\"ret\":105}");
        try {
            SaveCardsListActivity list = openSaveList(save, 1);
            assertEquals(1, ((ListView) list.findViewById(R.id.listview_cards_list)).getAdapter().getCount());
        } finally {
            server.stop(0);
        }

        // The intent carries only the key, k42, without the prefix that ColorResolver supplies.
        Intent boss = scan(ColorResolver.getQrCodeUrlPrefix() + "k42");
        assertEquals(ScanAssistantActivity.class.getName(), boss.getComponent().getClassName());
        assertEquals("k42", boss.getStringExtra("EXTRA_BOSS_KEY"));

        // a group's code (GLinkShareActivity shows its invitation link) opens the group's page to ask to join
        Intent group = scan("https://g.example/join?gid=G77");
        assertEquals(ServerGroupInfoFragment.Activity.class.getName(), group.getComponent().getClassName());
        assertEquals("https://g.example/join?gid=G77", group.getStringExtra("EXTRA_GROUP_LINK"));

        // An https address that matches none of the kinds above falls through to the plain result
        // screen with the raw text.
        Intent web = scan("https://www.example.org/about");
        assertEquals(QRSupportMoreResultActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.example.org/about", web.getStringExtra("EXTRA_qrText"));
    }

    /**
     * On a new install, with no card images folder yet, three shared cards with no card photo are saved
     * with the face that the save screen renders from their template: each has its picture row and file.
     */
    @Test
    public void sharedCardsWithNoPhotoKeepTheirRenderedFaceOnANewInstall() throws Exception {
        // Removing the images folder makes the save create it itself, as on a first run.
        Util.deletePath(Const.cardImagesDir);
        Intent save = scan("https://share.example/s?tarkey=K3&total=3");
        // Every query gets the same three cards, each built by card() with a name and an org but
        // no photo.
        HttpServer server = serveSharedCards(query ->
                "{\"ret\":0,\"vcfjson\":[" + card("Chen", "Bo") + "," + card("Li", "Na") + "," + card("Wu", "Fei") + "]}");
        try {
            SaveCardsListActivity list = openSaveList(save, 3);
            list.findViewById(R.id.btn_save_card).performClick();
            // Saving runs off the main thread; the loop idles the looper every 20 ms, for up to
            // about 20 seconds, until the save screen finishes and sets its result.
            for (int i = 0; i < 1000 && !list.isFinishing(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            List<?> ids = (List<?>) shadowOf(list).getResultIntent().getSerializableExtra("EXTRA_ONSAVEBACK_CARD_IDS");
            assertEquals(3, ids.size());
            for (Object id : ids) {
                // Each saved id must have a data row with content_mimetype 12 whose data1 is a
                // path to an existing file.
                try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                        new String[] {"data1"}, "contact_id=? AND content_mimetype=12", new String[] {String.valueOf(id)}, null)) {
                    assertTrue(c.moveToFirst() && new File(c.getString(0)).isFile());
                }
            }
        } finally {
            server.stop(0);
        }
    }

    /** A local card server whose shared cards' download answers a link's query with the given JSON; the app is pointed at it. */
    private static HttpServer serveSharedCards(java.util.function.Function<String, String> answer) throws Exception {
        // Port 0 lets the system pick a free port, which getAddress then reports; the backlog is
        // 5.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 5);
        server.createContext("/download_http_shared_vcf", exchange -> {
            // The handler passes the raw query string, such as tarkey=K3&total=3, to answer and
            // sends its JSON back as UTF-8 with an exact length.
            byte[] body = answer.apply(exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        TianShuAPI.getUserInfo().appendSAPI("http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    /** Opens the save screen that a scanned shared cards link leads to, and waits until it lists the given count. */
    private static SaveCardsListActivity openSaveList(Intent save, int count) throws Exception {
        // The scanned intent is copied and retargeted, so its extras, such as share_card_url,
        // reach the save screen unchanged.
        SaveCardsListActivity list = Robolectric.buildActivity(SaveCardsListActivity.class,
                new Intent(save).setClass(RuntimeEnvironment.getApplication(), SaveCardsListActivity.class)).setup().get();
        ListView cards = list.findViewById(R.id.listview_cards_list);
        // Waits up to 500 rounds of 20 ms; if the count is never reached, the list is returned
        // anyway and the caller's assertion fails.
        for (int i = 0; i < 500 && cards.getAdapter().getCount() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    private static String card(String family, String given) {
        // The name VALUE array puts the family name first and the given name second, followed by
        // three empty slots, the same shape as the single card in linksOpenWhatTheirKindLeadsTo.
        return "{\"name\":[{\"VALUE\":[\"" + family + "\",\"" + given + "\",\"\",\"\",\"\"]}],\"org\":[{\"VALUE\":[\"Acme\",\"\",\"Sales lead\"]}]}";
    }

    /**
     * A scanner's code opens the scanner screen for the signed-in user: it connects to the scanner
     * message server with the code's scanner id, shows the scanned card's picture, which it downloads
     * from the sync server with the count of cards uploaded, and disconnects when the user goes back to
     * the cards.
     */
    @Test
    public void scannerCodeOpensTheScannerThatShowsTheScannedCards() throws Exception {
        BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();
        MeProfileFragmentTest.signIn(app, -1);
        // T1 is the token that the connect frame must carry below.
        TianShuAPI.getUserInfo().setToken("T1", 3600);
        HttpServer sync = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 5);
        sync.createContext("/download_resizejpg", exchange -> {
            Bitmap card = Bitmap.createBitmap(90, 54, Bitmap.Config.ARGB_8888);
            card.eraseColor(Color.RED);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            card.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            // The query must name c1.jpg, the last part of the thumbnail_url sent in the 403
            // frame; anything else gets a 404 with length -1, which sends no body.
            boolean found = exchange.getRequestURI().getQuery().contains("file_name=c1.jpg&");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? jpeg.size() : -1);
            exchange.getResponseBody().write(found ? jpeg.toByteArray() : new byte[0]);
            exchange.close();
        });
        sync.start();
        // Kept so that the finally block can put the scan message address back for later tests.
        String scanMsgApi = TianShuAPI.getUserInfo().getScanMsgAPI();
        try (ServerSocket scanMsg = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // The timeout makes accept fail after 10 seconds instead of blocking forever if the
            // scanner screen never connects.
            scanMsg.setSoTimeout(10000);
            TianShuAPI.getUserInfo().appendSAPI("http://127.0.0.1:" + sync.getAddress().getPort());
            TianShuAPI.getUserInfo().appendScanMsgAPI("127.0.0.1:" + scanMsg.getLocalPort());
            // The scanner id S1 is the last path segment of this link and must come back as the
            // sid of the connect frame.
            Intent open = scan("https://www.camcard.com/sc2/S1");
            CamCardScannerActivity scanner = Robolectric.buildActivity(CamCardScannerActivity.class, open).setup().get();
            Socket socket = scanMsg.accept();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            JSONObject connect = readFrame(in);
            assertEquals(301, connect.getInt("type"));
            assertEquals("S1", connect.getString("sid"));
            assertEquals("T1", connect.getString("token"));
            OutputStream out = socket.getOutputStream();
            writeFrame(out, "{\"type\":401,\"error\":0}");
            writeFrame(out, "{\"type\":404,\"event_type\":5}");
            // scaned_num 1 and upload_num 0 are what the screen renders as "Cards uploaded: 0 of
            // 1" below.
            writeFrame(out, "{\"type\":403,\"scaned_num\":1,\"upload_num\":0,\"thumbnail_url\":\"https://files.example/CamCard_Image/c1.jpg\"}");
            ImageView card = scanner.findViewById(R.id.current_card_img);
            // The picture downloads off the main thread, so this waits up to about 5 seconds for
            // the ImageView to get a drawable.
            for (int i = 0; i < 250 && card.getDrawable() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // (45, 27) is the centre of the 90 by 54 image; JPEG is lossy, so the check allows a
            // range around pure red instead of an exact value.
            int pixel = ((BitmapDrawable) card.getDrawable()).getBitmap().getPixel(45, 27);
            assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60);
            assertEquals("Cards uploaded: 0 of 1", ((TextView) scanner.findViewById(R.id.upload_info_layout_msg)).getText().toString());

            scanner.findViewById(R.id.disconnect_scanner_btn).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(scanner.isFinishing());
            // After the confirmation the screen must send one more frame, of type 302, on the same
            // socket.
            assertEquals(302, readFrame(in).getInt("type"));
            socket.close();
        } finally {
            sync.stop(0);
            TianShuAPI.getUserInfo().appendScanMsgAPI(scanMsgApi);
        }
    }

    /** Another's card link that carries its profile key: the card server names the key's owner, whose card opens. */
    @Test
    public void aCardLinkWithAProfileKeyOpensItsOwnersCard() throws Exception {
        // The server answers only a message whose api_type is 4210 and whose profile_key is PK1,
        // returning user 3009; for any other message the lambda returns null.
        try (com.pelrofen.camcard.chat.SignedInImServer server = new com.pelrofen.camcard.chat.SignedInImServer(m -> "4210".equals(m.optString("api_type"))
                && "PK1".equals(m.optJSONObject("api_content").optString("profile_key")) ? "{\"ret\":0,\"user_id\":\"3009\"}" : null, "CamCardTS")) {
            ((BcrApplication) RuntimeEnvironment.getApplication()).loadCurrentAccount();
            // The profilekey parameter sends this link to the owner's card instead of the save
            // list that tarkey and total alone lead to.
            Intent card = scan("https://share.example/s?tarkey=K1&total=1&profilekey=PK1");
            assertEquals(com.pelrofen.camcard.cardinfo.fragments.CardViewFragment.Activity.class.getName(), card.getComponent().getClassName());
            assertEquals("3009", card.getStringExtra("EXTRA_USER_ID"));
        }
    }

    /** A frame of the scanner message server: its length with a 12-byte header, then the AES-coded JSON. */
    private static JSONObject readFrame(DataInputStream in) throws Exception {
        // The length field counts the whole frame, so a frame of 48 bytes holds a body of 32 after
        // the 4-byte length and the 12 header bytes that skipBytes passes over.
        byte[] body = new byte[in.readInt() - 16];
        in.skipBytes(12);
        in.readFully(body);
        return new JSONObject(new String(new AesCipher().decrypt(body), StandardCharsets.UTF_8));
    }

    private static void writeFrame(OutputStream out, String json) throws Exception {
        byte[] body = new AesCipher().encrypt(json.getBytes(StandardCharsets.UTF_8));
        // Mirrors readFrame: the length field counts its own 4 bytes, the int 2 and the zero long,
        // 16 in all, plus the coded body.
        out.write(ByteBuffer.allocate(16 + body.length).putInt(16 + body.length).putInt(2).putLong(0).put(body).array());
    }

    /** Shows the code to a new QR-mode capture screen and returns the screen it starts. */
    private static Intent scan(String text) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        BcrCaptureActivity capture = Robolectric.buildActivity(BcrCaptureActivity.class,
                new Intent(app, BcrCaptureActivity.class).putExtra("add_qr_code", true)).setup().get();
        QrPreviewFragment qr = CaptureFragmentTest.fragment(capture, QrPreviewFragment.class);

        // The generated bitmap is black and white, so its green channel alone gives each pixel's
        // brightness, stored as one unsigned byte per pixel in row order.
        Bitmap code = QREngine.generateBitmap(text, 320, 320, true);
        int[] pixels = new int[320 * 320];
        code.getPixels(pixels, 0, 320, 0, 0, 320, 320);
        byte[] frame = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            frame[i] = (byte) Color.green(pixels[i]);
        }
        Intent started = null;
        // The same frame is fed again each round, with 100 ms of real sleep and 200 ms of looper
        // time, until the screen starts another activity; after 500 rounds assertNotNull fails.
        for (int i = 0; i < 500 && started == null; i++) {
            qr.onPreviewBuffer(frame, 320, 320);
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            started = shadowOf(capture).getNextStartedActivity();
        }
        assertNotNull(started);
        return started;
    }
}
