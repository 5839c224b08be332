/*
 * Runs the consent flow end to end against a local HTTP server. The test points both of the user
 * info's base addresses at that server, stores an account, sets a German SIM country and binds the
 * sync service. It then opens the main screen and polls until the consent dialog shows. Confirming
 * must start the web page, and its OK button must queue a report, set the shown flag in default
 * preferences and finish the page. The teardown shares the server field with the test.
 */
package com.pelrofen.camcard.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import androidx.fragment.app.DialogFragment;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.main.activitys.MainActivity;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tsapp.sync.SyncService;
import com.pelrofen.webview.WebViewActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A signed-in user with an EU SIM is asked for consent on the main screen; agreeing is kept and reported to the server. */
@RunWith(RobolectricTestRunner.class)
public class GdprConsentTest {
    private HttpServer server;

    /**
     * Runs after each test, also after a failed assertion, so the port is freed and the static
     * user info does not carry the local addresses and token into later tests.
     */
    @After
    public void stopServer() {
        server.stop(0);
        TianShuAPI.getUserInfo().clear();
    }

    @Test
    public void agreedConsentIsKeptAndReported() throws Exception {
        // ArrayBlockingQueue.add throws once the capacity of 4 is reached, so at most four reports
        // can be queued by the handler.
        ArrayBlockingQueue<String> reports = new ArrayBlockingQueue<>(4);
        // Port 0 lets the system choose a free port, read back below to build the base address;
        // backlog 0 takes the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Only the report path's raw query is queued, for example one starting
            // is_eu=1&auth_type=1&country=DE, which the assertion below matches by prefix.
            if (path.equals("/gdpr/report_auth")) {
                reports.add(exchange.getRequestURI().getRawQuery());
            }
            // the account has not answered yet
            byte[] reply = (path.equals("/query_eu_auth") ? "{\"eu_auth\":\"0\",\"privacy_policy\":\"0\"}" : "{}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        TianShuAPI.getUserInfo().clear();
        TianShuAPI.getUserInfo().appendUAPI(base);
        TianShuAPI.getUserInfo().appendSAPI(base);
        TianShuAPI.getUserInfo().setToken("T1", 3600);
        Application app = RuntimeEnvironment.getApplication();
        ContentValues account = new ContentValues();
        account.put("account_name", "a@b.com");
        account.put("account_uid", "7");
        account.put("account_state", 1);
        app.getContentResolver().insert(CardContract.Accounts.CONTENT_URI, account);
        // A German SIM country makes the user an EU user; the report is expected to carry it
        // upper-cased as country=DE.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("de");
        // the sync service runs already (the host would start it inside the card holder's resume)
        app.bindService(new Intent(app, SyncService.class), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) { }

            public void onServiceDisconnected(ComponentName name) { }
        }, Context.BIND_AUTO_CREATE);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DialogFragment consent = null;
        // Polls up to 250 times at 20 ms, about five seconds, idling the main looper each round so
        // work posted back from background requests runs; it stops at the first dialog found under
        // its tag.
        for (int i = 0; i < 250 && consent == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            consent = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("GDPRConfirmFragmentDialogTAG");
        }
        consent.getView().findViewById(R.id.tv_confirm).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, page).setup();
        WebViewActivity web = controller.get();
        web.findViewById(R.id.bt_ok).performClick();

        // The report is sent off the main thread, so this waits up to five seconds; on timeout
        // poll gives null and the test fails.
        String report = reports.poll(5, TimeUnit.SECONDS);
        assertTrue(report, report.startsWith("is_eu=1&auth_type=1&country=DE"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("KEY_EU_AUTH_WINDOW_SHOWN", false));
        assertTrue(web.isFinishing());
        controller.destroy();
    }
}
