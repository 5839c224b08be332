package com.pelrofen.camcard.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ListView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrCaptureActivity;
import com.pelrofen.camcard.cardinfo.activities.SaveCardsListActivity;
import com.pelrofen.camcard.mycard.ScanAssistantActivity;
import com.pelrofen.camcard.qrexchange.CardPreviewActivity;
import com.pelrofen.camcard.qrexchange.QRSupportMoreResultActivity;
import com.pelrofen.isshare.ColorResolver;
import com.pelrofen.nativelib.QREngine;
import com.pelrofen.tianshu.TianShuAPI;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The QR mode of the capture screen reads a card's vCard code from a camera frame and opens the card preview. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelrofen.BCRLite.CCApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrPreviewFragmentTest {
    private static final String VCARD = "BEGIN:VCARD\nVERSION:3.0\nFN:Ada Lovelace\nTEL:+44 20 7946 0000\nEND:VCARD";

    @Test
    public void vCardCodeInAFrameOpensTheCardPreview() throws Exception {
        Intent preview = scan(VCARD);
        assertEquals(CardPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(VCARD, preview.getStringExtra("EXTRA_VCARD"));
    }

    /**
     * A shared cards link (whose cards the save screen fetches from a local card server by the link's
     * key), a secretary's code and a web address each go where their kind leads.
     */
    @Test
    public void linksOpenWhatTheirKindLeadsTo() throws Exception {
        String share = "https://share.example/s?tarkey=K1&total=2";
        Intent save = scan(share);
        assertEquals("com.pelrofen.im.action_savecards", save.getAction());
        assertEquals(share, save.getStringExtra("share_card_url"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 5);
        server.createContext("/download_http_shared_vcf", exchange -> {
            byte[] body = (exchange.getRequestURI().getQuery().contains("tarkey=K1")
                    ? "{\"ret\":0,\"vcfjson\":[{\"name\":[{\"VALUE\":[\"Chen\",\"Bo\",\"\",\"\",\"\"]}]}]}"
                    : "{\"ret\":105}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            TianShuAPI.getUserInfo().appendSAPI("http://127.0.0.1:" + server.getAddress().getPort());
            SaveCardsListActivity list = Robolectric.buildActivity(SaveCardsListActivity.class,
                    new Intent(save).setClass(RuntimeEnvironment.getApplication(), SaveCardsListActivity.class)).setup().get();
            ListView cards = list.findViewById(R.id.listview_cards_list);
            for (int i = 0; i < 500 && cards.getAdapter().getCount() == 0; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(1, cards.getAdapter().getCount());
        } finally {
            server.stop(0);
        }

        Intent boss = scan(ColorResolver.getQrCodeUrlPrefix() + "k42");
        assertEquals(ScanAssistantActivity.class.getName(), boss.getComponent().getClassName());
        assertEquals("k42", boss.getStringExtra("EXTRA_BOSS_KEY"));

        Intent web = scan("https://www.example.org/about");
        assertEquals(QRSupportMoreResultActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.example.org/about", web.getStringExtra("EXTRA_qrText"));
    }

    /** Shows the code to a new QR-mode capture screen and returns the screen it starts. */
    private static Intent scan(String text) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        BcrCaptureActivity capture = Robolectric.buildActivity(BcrCaptureActivity.class,
                new Intent(app, BcrCaptureActivity.class).putExtra("add_qr_code", true)).setup().get();
        QrPreviewFragment qr = CaptureFragmentTest.fragment(capture, QrPreviewFragment.class);

        Bitmap code = QREngine.generateBitmap(text, 320, 320, true);
        int[] pixels = new int[320 * 320];
        code.getPixels(pixels, 0, 320, 0, 0, 320, 320);
        byte[] frame = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            frame[i] = (byte) Color.green(pixels[i]);
        }
        Intent started = null;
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
