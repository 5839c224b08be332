/*
 * Runs the app's update check against an HTTP server on a loopback port, and checks what the about
 * screen, the update screen, the main screen and the saved preferences do with the server's
 * answer. Before each test the server starts and the TianShu user info's API addresses are reset
 * to point at it; after each test both are undone. The server records each request's method and
 * path, drains the body, and answers 200 with no body, adding the header pairs held in offer.
 * Tests change offer between checks to switch from no update to an update. waitFor polls the main
 * looper until a condition holds or ten seconds pass.
 */
package com.pelrofen.camcard.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.service.TianShuAdapter;
import com.pelrofen.camcard.main.activitys.MainActivity;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.UpdateInfo;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The update check against a local app server that offers an update or none: the about page's check, the update
 * screen's own, and the check that asks query_updates3 and keeps the offered update.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private HttpServer server;
    /**
     * Lines of the form METHOD PATH, appended from the server's dispatcher thread and read by the
     * test thread, hence a copy-on-write list.
     */
    private final List<String> paths = new CopyOnWriteArrayList<>();
    /** The offered update's headers, name and value; none: no update. */
    private volatile String[] offer = {};

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port and backlog 0 takes the system default; the
        // chosen port is read back below for the API address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            // The body is drained before the response is sent.
            exchange.getRequestBody().readAllBytes();
            for (int i = 0; i < offer.length; i += 2) {
                exchange.getResponseHeaders().add(offer[i], offer[i + 1]);
            }
            // A length of -1 means no response body, so the answer travels in the headers alone.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // Clearing first drops addresses left by an earlier test before this server's address is
        // appended.
        TianShuAPI.getUserInfo().clear();
        TianShuAPI.getUserInfo().appendAAPI("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
        TianShuAPI.getUserInfo().clear();
    }

    private static void waitFor(BooleanSupplier done) {
        // The deadline is ten seconds from now; the final assert fails if the condition still does
        // not hold by then.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each pass runs tasks queued on the main looper, letting results posted there land,
            // then yields the thread.
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void noOfferSaysSoAndAnOfferOpensTheUpdateScreen() {
        SettingDetailActivity about = Robolectric.buildActivity(SettingDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingDetailActivity.class)).setup().get();
        about.findViewById(R.id.update_LinearLayout).performClick();
        // With offer empty, the server sends no update headers, so the check ends in the no_update
        // toast and starts nothing.
        waitFor(() -> about.getString(R.string.no_update).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(about).getNextStartedActivity());

        // A URL and a version in the headers make the answer an offered update.
        offer = new String[] {"X-IS-Update-URL", "http://127.0.0.1/app-9.1.apk", "X-IS-Update-Version", "9.1"};
        about.findViewById(R.id.update_LinearLayout).performClick();
        // peek leaves the intent queued, so the next line can still take it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent update = shadowOf(about).getNextStartedActivity();
        assertTrue(update.getBooleanExtra("intent_is_show_update", false));
        // The update screen is built from the started intent, so it sees the same extra and shows
        // its update bar.
        UpdateAppActivity screen = Robolectric.buildActivity(UpdateAppActivity.class, update).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bottom_layout_update).getVisibility());
    }

    /**
     * Update now, on a mobile network and confirmed, hands the offered update's http address to the download
     * manager, into the file that the installer is given; Android 9 and later let an app that targets 28 or
     * more use http (here the download manager for it) only when its manifest allows it.
     */
    @Test
    public void updateNowDownloadsTheOfferedUpdateFromItsHttpAddress() {
        Application app = RuntimeEnvironment.getApplication();
        // The check must carry this URL, port and path unchanged to the download request.
        offer = new String[] {"X-IS-Update-URL", "http://127.0.0.1:9/app-9.1.apk", "X-IS-Update-Version", "9.1"};
        // Calling the check directly first stores the offer in the preferences before the about
        // screen is opened.
        assertEquals(0, UpdateAppActivity.sendReportAndFetchInfo(app, null, null));
        SettingDetailActivity about = Robolectric.buildActivity(SettingDetailActivity.class).setup().get();
        about.findViewById(R.id.update_LinearLayout).performClick();
        UpdateAppActivity screen = Robolectric.buildActivity(UpdateAppActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.update_btn).performClick();
        ShadowLooper.idleMainLooper();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent downloading = shadowOf(screen).getNextStartedActivity();
        assertTrue(screen.isFinishing());
        // Building the downloading screen from the started intent comes before the download
        // manager is asked for the request.
        Robolectric.buildActivity(com.pelrofen.camcard.DownLoadingActivity.class, downloading).setup();

        android.app.DownloadManager manager = (android.app.DownloadManager) app.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // The request id is read from the default preferences; -1 is the fallback when nothing was
        // stored.
        long id = PreferenceManager.getDefaultSharedPreferences(app).getLong("KEY_APK_DOWNLOAD_REFERENCE", -1);
        org.robolectric.shadows.ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
        assertEquals("http://127.0.0.1:9/app-9.1.apk", request.getUri().toString());
        assertTrue(request.getDestination().getPath().endsWith("/Download/CamCard.apk"));
        // The flag in the installed application info reflects the manifest's cleartext setting.
        assertTrue((app.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC) != 0);
    }

    /** The update screen's own check: with no update it says so and OK closes it. */
    @Test
    public void theUpdateScreenWithNoUpdateSaysSo() {
        // a new process: no offer kept from another test's check
        UpdateAppActivity.saveUpdateInfo(RuntimeEnvironment.getApplication(), new UpdateInfo());
        // Built without an intent, the screen runs its own check against the server, whose empty
        // offer means no update. waitFor holds until the message view turns visible.
        UpdateAppActivity screen = Robolectric.buildActivity(UpdateAppActivity.class).setup().get();
        TextView message = screen.findViewById(R.id.update_msg);
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.no_update), message.getText().toString());
        // With no update, the bar holding the update buttons stays gone.
        assertEquals(View.GONE, screen.findViewById(R.id.bottom_layout_update).getVisibility());
        screen.findViewById(R.id.btn_i_know).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anOfferedUpdateIsKeptForTheMainScreen() {
        // A detail URL of N/A and a force flag of 1 come with this offer.
        offer = new String[] {"X-IS-Update-URL", "http://127.0.0.1/app-9.1.apk", "X-IS-Update-Version", "9.1",
                "X-IS-Update-Detail-URL", "N/A", "X-IS-Update-Force", "1"};
        Application app = RuntimeEnvironment.getApplication();
        // The check itself writes the offered headers into the default preferences under
        // key_app_update_* keys.
        assertEquals(0, UpdateAppActivity.sendReportAndFetchInfo(app, null, null));
        // The recorded path shows the check posted to query_updates3 on this server.
        assertTrue(paths.contains("POST /query_updates3"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("http://127.0.0.1/app-9.1.apk", prefs.getString("key_app_update_url", null));
        assertEquals("9.1", prefs.getString("key_app_update_version", null));
        // The force value is stored as an int, 1 here from the header's text.
        assertEquals(1, prefs.getInt("key_app_update_force", 0));
        // N/A: no detail page
        assertTrue(!prefs.contains("key_app_update_detail_url"));
    }

    /** The check's log says that it asked query_updates3, and holds none of the device's ids that the query sends. */
    @Test
    public void theCheckKeepsTheDevicesIdsOutOfTheLog() {
        Application app = RuntimeEnvironment.getApplication();
        // A known ANDROID_ID is stored, so its text can be searched for in the captured log.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1d2e3f4");
        List<String> logged = new CopyOnWriteArrayList<>();
        // The overriding adapter copies each log message into the list and still passes it on to
        // the default logging.
        TianShuAPI.init(new TianShuAdapter() {
            @Override
            public void log(int level, String msg, Throwable e) {
                logged.add(msg);
                super.log(level, msg, e);
            }
        }, null);
        try {
            assertEquals(0, UpdateAppActivity.sendReportAndFetchInfo(app, null, null));
        } finally {
            // The plain adapter is restored in finally, even if the check throws, so later tests
            // do not log into this list.
            TianShuAPI.init(new TianShuAdapter(), null);
        }
        assertTrue(paths.contains("POST /query_updates3"));
        // The log text doubles as the failure message, so a failed run shows what was logged.
        assertTrue(logged.toString(), logged.toString().contains("query_updates3"));
        assertTrue(logged.toString(), !logged.toString().contains("a1d2e3f4"));
    }

    /**
     * An update that the start's check keeps opens the update screen from the main screen once, and
     * only when the server asks to pop it up; the next start, after Skip, does not open it again.
     */
    @Test
    public void aKeptUpdateIsOfferedOnceByTheMainScreenWhenTheServerAsksToPopItUp() {
        Application app = RuntimeEnvironment.getApplication();
        offer = new String[] {"X-IS-Update-URL", "http://127.0.0.1/app-9.1.apk", "X-IS-Update-Version", "9.1"};
        // This offer has no X-IS-Update-Popup header, so the main screen built after it starts
        // nothing.
        assertEquals(0, UpdateAppActivity.sendReportAndFetchInfo(app, null, null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        offer = new String[] {"X-IS-Update-URL", "http://127.0.0.1/app-9.1.apk", "X-IS-Update-Version", "9.1",
                "X-IS-Update-Popup", "1"};
        // The second check stores the same update, now with the popup flag set.
        assertEquals(0, UpdateAppActivity.sendReportAndFetchInfo(app, null, null));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Intent update = shadowOf(main).getNextStartedActivity();
        assertEquals(UpdateAppActivity.class.getName(), update.getComponent().getClassName());
        // A third start of the main screen, with the same saved offer, starts nothing, so the
        // update screen opens once.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        // Saving an empty UpdateInfo replaces the kept offer, so later tests in the same process
        // do not see it.
        UpdateAppActivity.saveUpdateInfo(app, new UpdateInfo());
    }
}
