/*
 * Opens the vertical style editor on template t2, which the local web API reports as members only
 * (is_vip_only "1"), and taps Save. It checks that the only request sent was the template list
 * fetch, so nothing was committed, and that the editor starts WebViewActivity instead. The web API
 * address is pointed at the local server and restored afterwards.
 */
package com.pelrofen.cardedit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.pelrofen.camcard.R;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.UserInfo;
import com.pelrofen.webview.WebViewActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The vertical style editor, opened from the style list on a premium template by a user who is no member. */
@RunWith(RobolectricTestRunner.class)
public class VerticalCardEditActivityTest {

    @Test
    public void savingAPremiumTemplateOffersPremium() throws Exception {
        // The server thread adds paths while the test thread reads them, hence a thread-safe list.
        List<String> requests = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only the path is kept, so the final check compares request paths alone.
            requests.add(exchange.getRequestURI().getPath());
            byte[] body = "{\"templates\":[{\"template_id\":\"t2\",\"ecard_style_type\":2,\"is_vip_only\":\"1\"}]}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String defaultServer = TianShuAPI.getUserInfo().getAPI(UserInfo.API_WEBAPI);
        TianShuAPI.getUserInfo().appendWebAPI("http://127.0.0.1:" + server.getAddress().getPort());
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent open = new Intent(app, VerticalCardEditActivity.class).putExtra("EXTRA_PAGE_TYPE", 0)
                    .putExtra("EXTRA_TEMPLATE_ID", "t2").putExtra("EXTRA_BG_ID", "b2");
            VerticalCardEditActivity editor = Robolectric.buildActivity(VerticalCardEditActivity.class, open).setup().get();
            // Waits at least 25 passes of 20 ms (500 ms), and goes on up to 250 passes while no
            // request has arrived, so the template reply has time to land.
            for (int i = 0; i < 25 || (i < 250 && requests.isEmpty()); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }

            editor.findViewById(R.id.tv_save).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // One request, the template list, means the Save tap sent nothing to the server for
            // this members-only template.
            assertEquals("[/card_style/template_list]", requests.toString()); // nothing committed
            // In place of saving, the editor opens a WebViewActivity, the page that offers
            // Premium.
            assertEquals(WebViewActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        } finally {
            TianShuAPI.getUserInfo().appendWebAPI(defaultServer);
            server.stop(0);
        }
    }
}
