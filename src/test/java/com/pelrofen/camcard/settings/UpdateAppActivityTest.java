package com.pelrofen.camcard.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelrofen.tianshu.TianShuAPI;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The update check asks the app server's query_updates3 and keeps the update that the reply offers. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAppActivityTest {
    private HttpServer server;
    private final List<String> paths = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            exchange.getRequestBody().readAllBytes();
            exchange.getResponseHeaders().add("X-IS-Update-URL", "http://127.0.0.1/app-9.1.apk");
            exchange.getResponseHeaders().add("X-IS-Update-Version", "9.1");
            exchange.getResponseHeaders().add("X-IS-Update-Detail-URL", "N/A");
            exchange.getResponseHeaders().add("X-IS-Update-Force", "1");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        TianShuAPI.getUserInfo().clear();
        TianShuAPI.getUserInfo().appendAAPI("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
        TianShuAPI.getUserInfo().clear();
    }

    @Test
    public void anOfferedUpdateIsKeptForTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(0, UpdateAppActivity.sendReportAndFetchInfo(app, null, null));
        assertTrue(paths.contains("POST /query_updates3"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("http://127.0.0.1/app-9.1.apk", prefs.getString("key_app_update_url", null));
        assertEquals("9.1", prefs.getString("key_app_update_version", null));
        assertEquals(1, prefs.getInt("key_app_update_force", 0));
        // N/A: no detail page
        assertTrue(!prefs.contains("key_app_update_detail_url"));
    }
}
