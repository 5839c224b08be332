/*
 * Tests the cloud credit screen against local servers. A local HTTP server replaces the
 * application's product URL and serves one product, whose count and English price fill the first
 * list row. Without a store on the device, tapping buy shows a not-supported toast and leaves no
 * purchase pending. A signed-in IM server answers balance requests (api type 4226) with 42, and
 * the refresh shows that number through the balance resource text.
 */
package com.pelrofen.camcard.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.chat.SignedInImServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Buying cloud recognition credits: the server's products are listed, and the store decides a purchase. */
@RunWith(RobolectricTestRunner.class)
public class CloudSettingActivityTest {
    private final BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();
    /**
     * The product URL is a field on the shared application object, so its value is saved here and
     * put back after each test.
     */
    private final String productUrl = app.productJsonUrl;
    /**
     * Stays null in the balance test, which never starts an HTTP server; stopServer checks for
     * that.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        // Restores the URL before stopping the server, even when the test failed.
        app.productJsonUrl = productUrl;
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void listsTheProductsAndTheStoreDecidesAPurchase() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A context on / matches every path, so the file name in the URL does not matter to this
        // handler.
        server.createContext("/", exchange -> {
            // The product is worth 100 checks, with an English price of $0.99.
            byte[] body = "[{\"product_id\":\"dps_100\",\"value\":100,\"price\":{\"en\":\"$0.99\"}}]".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Set before the activity is built, so the screen loads products from this server.
        app.productJsonUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/dps_products.json";

        CloudSettingDelegate.CloudSettingActivity activity =
                Robolectric.buildActivity(CloudSettingDelegate.CloudSettingActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.buy_cloud_list);
        // Polls up to 500 rounds of 20 ms, about 10 seconds, until the adapter has a row.
        for (int i = 0; i < 500 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View row = list.getAdapter().getView(0, null, list);
        // The row text comes from the product's value of 100.
        assertEquals("100 cloud checks", ((TextView) row.findViewById(R.id.cloud_item_num)).getText().toString());
        Button buy = row.findViewById(R.id.buy_button);
        assertEquals("$0.99", buy.getText().toString());

        // no store on this phone: nothing is bought
        buy.performClick();
        assertEquals(app.getString(R.string.c_tips_not_support_googleplay), ShadowToast.getTextOfLatestToast());
        // The pending position stays -1, so no purchase was recorded after the refusal.
        assertTrue(activity.delegate.mPendingPosition == -1);
    }

    /** In an English area (this phone's en_US) the refresh asks the account's balance and shows it. */
    @Test
    public void theRefreshShowsTheBalanceInAnEnglishArea() throws Exception {
        // The IM server answers api type 4226 with 42 available and gives no reply to other types.
        try (SignedInImServer im = new SignedInImServer(m -> "4226".equals(m.optString("api_type"))
                ? "{\"ret\":0,\"data\":{\"available_dps_num\":42}}" : null, "CamCardTS")) {
            CloudSettingDelegate.CloudSettingActivity activity =
                    Robolectric.buildActivity(CloudSettingDelegate.CloudSettingActivity.class).setup().get();
            activity.findViewById(R.id.dps_balance_fresh).performClick();
            // The IM server must have received a 4226 request from the refresh click.
            assertTrue(im.next("4226") != null);
            TextView balance = activity.findViewById(R.id.dps_balance);
            // The expected text is the balance resource formatted with 42.
            String shown = app.getString(R.string.c_text_dps_balance_last, 42);
            // Polls for up to about 10 seconds, idling the main looper so the reply updates the
            // view.
            for (int i = 0; i < 500 && !shown.equals(balance.getText().toString()); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(shown, balance.getText().toString());
        }
    }
}
