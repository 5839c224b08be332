/*
 * Follows the help path from the me tab's profile fragment to the web page screen and then to
 * ReportLogActivity. It checks that sending a report posts one request, carrying a zipped log, to
 * a local HttpServer. The server records each request's path and query, and each zip entry's name
 * and text. The static logApiUrl field of UserInfo is pointed at the server by reflection and
 * restored in finally, and the logged file name must exist under the app's log-private folder.
 */
package com.pelrofen.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.ReportLogActivity;
import com.pelrofen.camcard.mycard.fragment.MeProfileFragment;
import com.pelrofen.tianshu.UserInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class HelpReportTest {

    /**
     * The me tab's help page: its Report button opens the log report screen, which sends the report with the app's log,
     * kept in the app's own data folder.
     */
    @Test
    public void theHelpPagesReportSendsTheReport() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MeProfileFragment me = new MeProfileFragment();
        // commitNow attaches the fragment synchronously, so its view exists for the click below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
        me.getView().findViewById(R.id.help_feedback_layout).performClick();
        // The help click starts the web page screen, and that intent is replayed to build the
        // screen.
        Intent help = shadowOf(host).getNextStartedActivity();

        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, help).setup();
        page.get().findViewById(R.id.bt_ok).performClick();
        Intent report = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(ReportLogActivity.class.getName(), report.getComponent().getClassName());
        // Destroys the page screen before the report screen is built.
        page.destroy();

        List<String> requests = new CopyOnWriteArrayList<>();
        List<String> logs = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, which is read back through getAddress when the
        // URL is set.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Reads the request body as a zip stream and stores each entry's name and full text as
            // one string, separated by a newline.
            ZipInputStream zip = new ZipInputStream(exchange.getRequestBody());
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                logs.add(entry.getName() + "\n" + new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
            requests.add(exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getRawQuery());
            // A length of -1 sends the 200 response with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // the app's report address, pointed at this machine
        Field logApi = UserInfo.class.getDeclaredField("logApiUrl");
        logApi.setAccessible(true);
        // Saves the static field's current value so that finally can put it back for later tests.
        Object logApiBefore = logApi.get(null);
        logApi.set(null, "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            ReportLogActivity screen = Robolectric.buildActivity(ReportLogActivity.class, report).setup().get();
            ((EditText) screen.findViewById(R.id.report_log_comment)).setText("The card list is empty");
            screen.findViewById(R.id.report_log_send).performClick();
            // Polls up to 1500 times at 20 ms each, about 30 seconds, and idles the main looper
            // each round so the upload's completion can finish the screen.
            for (int i = 0; i < 1500 && !screen.isFinishing(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(screen.isFinishing());
            assertEquals(1, requests.size());
            // These parameters must sit between other query parameters, which is why there is an
            // ampersand on each side.
            assertTrue(requests.get(0), requests.get(0).contains("&product=CamCard&version=1.0.0&"));
            assertEquals(logs.toString(), 1, logs.size());
            // the log is the one that the app keeps in its own data folder
            assertTrue(new File(screen.getFilesDir(), "log-private/" + logs.get(0).split("\n")[0]).isFile());
        } finally {
            // Stops the server with no delay, and restores the field here so a failed run does not
            // leave other tests pointed at a closed server.
            server.stop(0);
            logApi.set(null, logApiBefore);
        }
    }
}
