/*
 * Starts a local HTTP server, points the client's static web API base URL at it, and clears the
 * signed-in user before opening the digital card guide. The test polls until the guide's style
 * pager has an adapter. It then checks that exactly one request was made, for the template list,
 * and that both served templates are shown. The finally block restores the base URL and stops the
 * server.
 */
package com.pelrofen.tianshu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.pelrofen.camcard.R;
import com.pelrofen.camcard.login.guide.GuideDigitalListActivity;
import com.pelrofen.camcard.login.guide.LoginGuideCache;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The card style guide after the first launch, signed out: the templates come from the default server. */
@RunWith(RobolectricTestRunner.class)
public class SignedOutCardStyleTest {

    @Test
    public void theGuideShowsTheDefaultServersTemplates() throws Exception {
        // Requests are recorded on the server's thread and read on the test thread, hence a
        // thread-safe list.
        List<String> requests = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, and the real port is read back from the server
        // address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            byte[] body = "{\"templates\":[{\"template_id\":\"t1\",\"ecard_style_type\":1},{\"template_id\":\"t2\",\"ecard_style_type\":2}]}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String defaultServer = UserInfo.webApiUrl;
        // the default server of the environment is this machine; no account names its own hosts
        UserInfo.webApiUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        // Clearing the user info makes the client run as signed out.
        TianShuAPI.getUserInfo().clear();
        try {
            Application app = RuntimeEnvironment.getApplication();
            LoginGuideCache.getInstance().launchDigitalCardGuide(app);
            Intent open = shadowOf(app).getNextStartedActivity();
            GuideDigitalListActivity guide = Robolectric.buildActivity(GuideDigitalListActivity.class, open).setup().get();
            ViewPager styles = guide.findViewById(R.id.vp_styles);
            // Polls up to 1250 rounds of 20 ms, about 25 seconds. Each round runs the main-looper
            // tasks, and polling stops once the adapter is set or the guide finishes.
            for (int i = 0; i < 1250 && styles.getAdapter() == null && !guide.isFinishing(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }

            // The list's string form shows that exactly one request path was served.
            assertEquals("[/card_style/template_list]", requests.toString());
            assertEquals(2, styles.getAdapter().getCount());
        } finally {
            UserInfo.webApiUrl = defaultServer;
            server.stop(0);
        }
    }
}
