/*
 * Runs a local HttpServer that stores each request body under "METHOD path". It points TianShuAPI
 * at that server and marks the app's first launch as now. It then pauses and stops
 * CaptureTipsActivity, and checks that the POST to /query_updates3 carries the log report. The
 * assertions run straight after stop(), so the upload is expected to have finished by then.
 * Teardown stops the server and clears the user info, so the API address does not carry over to
 * other tests.
 */
package com.pelrofen.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import com.pelrofen.camcard.CaptureTipsActivity;
import com.pelrofen.tianshu.TianShuAPI;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** On the first day, leaving the app uploads the log report with the update query. */
@RunWith(RobolectricTestRunner.class)
public class LogReportUploadTest {
    private HttpServer server;

    @After
    public void stopServer() {
        server.stop(0);
        // The API address was appended to this shared user info, so it is cleared to keep it out
        // of later tests.
        TianShuAPI.getUserInfo().clear();
    }

    /**
     * A plain byte search that returns the first offset where part matches, or -1. An empty part
     * matches at 0.
     */
    private static int indexOf(byte[] data, byte[] part) {
        for (int i = 0; i + part.length <= data.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void leavingTheAppOnItsFirstDaySendsTheLogReport() throws Exception {
        // A concurrent map, because the handler runs on the server's own thread while the test
        // reads the map.
        Map<String, byte[]> bodies = new ConcurrentHashMap<>();
        // Port 0 lets the system pick a free port, which is read back from getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) {
                    body.write(b, 0, n);
                }
            }
            bodies.put(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath(), body.toByteArray());
            // A length of -1 sends status 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        TianShuAPI.getUserInfo().clear();
        // The base address is appended to the shared user info, so the query goes to the local
        // server.
        TianShuAPI.getUserInfo().appendAAPI("http://127.0.0.1:" + server.getAddress().getPort());
        Application app = RuntimeEnvironment.getApplication();
        // A first_launch_time of now puts the app on its first day, which the upload depends on.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("first_launch_time", System.currentTimeMillis()).commit();

        Robolectric.buildActivity(CaptureTipsActivity.class).setup().pause().stop();

        byte[] body = bodies.get("POST /query_updates3");
        // If the request is missing, the keys that did arrive become the failure message.
        assertTrue(bodies.keySet().toString(), body != null);
        // the report follows the query after a line break; its head starts with the card count
        int head = indexOf(body, LogAgent2.toBytes(101));
        assertTrue(head > 2);
        // The byte two places before the head is '\r', so a CR LF line break separates the head
        // from the query.
        assertEquals('\r', body[head - 2]);
        // After the upload, the report time is stored in preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).contains("last_report_time"));
    }
}
