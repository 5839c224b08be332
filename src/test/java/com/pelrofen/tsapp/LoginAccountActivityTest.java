/*
 * Drives the mail-and-password login screen in Robolectric against an HttpServer on the loopback
 * address that stands in for the user API. Before each test, startUserApi starts the server,
 * records each request's path and query, and points the signed-out user info at it. The answer
 * function here replies only to /login2, with token headers and a UserInfo body whose API
 * addresses lead back to the same server. After each test, stopAndSignOut waits for the threads
 * the login started, stops the server and makes the default account current again, so tests can
 * share one database. The register and code-login tests reuse both static helpers.
 */
package com.pelrofen.tsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.widget.EditText;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tsapp.sync.SyncService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/** Logging in with mail and password on the login screen, against a local user API server. */
@RunWith(RobolectricTestRunner.class)
public class LoginAccountActivityTest {
    /**
     * Assigned in startServer. The /login2 answer reads its port only when a request arrives,
     * which is after the assignment, so the lambda sees a set field.
     */
    private HttpServer server;
    /**
     * Copy-on-write because the server's handler threads append while the test thread streams over
     * the list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * JUnit builds a new instance for each test, so this snapshot is taken just before that test.
     * Any later thread whose name starts with "Thread-" counts as the login's own work.
     */
    private final Set<Thread> threadsBefore = Thread.getAllStackTraces().keySet();

    @Before
    public void startServer() throws Exception {
        // Returning null for any other path makes the shared handler reply 200 with no body.
        server = startUserApi(requests, exchange -> {
            if (!exchange.getRequestURI().getPath().equals("/login2")) {
                return null;
            }
            String api = "http://127.0.0.1:" + server.getAddress().getPort();
            // T1 is the value the test later expects from TianShuAPI.getToken2().
            exchange.getResponseHeaders().add("X-IS-Token", "T1");
            exchange.getResponseHeaders().add("X-IS-Token-Expires", "3600");
            // UAPI and SAPI both point at this server, so the calls the app makes after login land
            // here too and get recorded.
            return "<UserInfo><UID>7</UID><UAPI>" + api + "</UAPI><SAPI>" + api + "</SAPI></UserInfo>";
        });
    }

    @After
    public void stopServer() throws InterruptedException {
        // "7" is the UID in the /login2 reply, so the account row that the login stored is the one
        // deleted.
        stopAndSignOut(server, threadsBefore, "7");
    }

    /**
     * A local user API server, set as the user API of a signed-out user: it keeps each request's path and query
     * in requests and answers with the body that answer gives for the exchange (none for null).
     */
    public static HttpServer startUserApi(List<String> requests, Function<HttpExchange, String> answer) throws IOException {
        // Port 0 lets the system pick a free port; a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The query is kept raw, so assertions must match encoded forms such as a%40b.com.
            requests.add(exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getRawQuery());
            String text = answer.apply(exchange);
            byte[] body = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
            // With HttpServer, -1 means no body, while 0 would switch to chunked encoding; empty
            // answers therefore send -1.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        // The user info is cleared and given this server's address only after start(), because the
        // port is known only once the server is bound.
        TianShuAPI.getUserInfo().clear();
        TianShuAPI.getUserInfo().appendUAPI("http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    /**
     * Once the login's own worker threads (account binding, linked mails, first launch info...) have finished,
     * stops the server; the next test's process starts logged out (the database outlives a test).
     */
    public static void stopAndSignOut(HttpServer server, Set<Thread> threadsBefore, String uid) throws InterruptedException {
        // Polls up to 1250 times at 20 ms, about 25 seconds, while a new "Thread-" thread is
        // alive. A stuck thread therefore delays teardown but cannot hang it.
        for (int i = 0; i < 1250 && Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> !threadsBefore.contains(t) && t.getName().startsWith("Thread-")); i++) {
            Thread.sleep(20);
        }
        // stop(0) closes at once without waiting for open exchanges.
        server.stop(0);
        TianShuAPI.getUserInfo().clear();
        Context context = RuntimeEnvironment.getApplication();
        context.getContentResolver().delete(CardContract.Accounts.CONTENT_URI, "account_uid=?", new String[]{uid});
        ContentValues values = new ContentValues();
        // The tests look up the signed-in account as account_state=1. Setting it on the default
        // row, then reloading, makes that row current for the next test.
        values.put("account_state", 1);
        context.getContentResolver().update(CardContract.Accounts.CONTENT_URI, values, "account_uid='noaccount@default'", null);
        ((BcrApplication) context).loadCurrentAccount();
    }

    @Test
    public void loginSendsTheAccountAndStoresItOnTheReply() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist and take
        // clicks.
        Activity activity = Robolectric.buildActivity(LoginAccountActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_email)).setText("a@b.com");
        ((EditText) activity.findViewById(R.id.login_pwd)).setText("secret123");
        // The login runs off the main thread, so its effects are polled for below.
        activity.findViewById(R.id.login_btn).performClick();

        Context context = RuntimeEnvironment.getApplication();
        String uid = null;
        boolean done = false;
        // Up to 1500 rounds of 20 ms, about 30 seconds, until both the account row and the flag
        // are seen.
        for (int i = 0; i < 1500 && (uid == null || !done); i++) {
            Thread.sleep(20);
            // Runs the tasks the background work posted to the main looper, such as the task's
            // completion.
            shadowOf(Looper.getMainLooper()).idle();
            // set when the login task has finished
            done = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IF_LOGIN_FOR_GET_HOT_GROUP", false);
            // The uid read here comes from the UID element of the server's reply, stored under the
            // typed mail.
            try (Cursor c = context.getContentResolver().query(CardContract.Accounts.CONTENT_URI,
                    new String[]{"account_uid"}, "account_name=? AND account_state=1", new String[]{"a@b.com"}, null)) {
                if (c != null && c.moveToFirst()) {
                    uid = c.getString(0);
                }
            }
        }
        assertEquals("7", uid);
        // The @ of the mail appears as %40 in the raw query. Only the password parameter's
        // presence is checked, not its value.
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("/login2?user=a%40b.com&password=")));
        assertEquals("T1", TianShuAPI.getToken2());
        // and the signed-in account starts syncing
        Intent started;
        // Other services may have started first; the loop skips them until it finds the sync
        // action or runs out.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started != null && !"com.pelrofen.camcard_SYNC_AUTO".equals(started.getAction()));
        assertEquals(SyncService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void thePasswordIsHiddenUntilShowIsTickedAndLogInWaitsForBothBoxes() {
        // Built by hand so the launch extra can be set before the activity is created.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginAccountActivity.class);
        intent.putExtra("LoginAccountFragment.Login_from", 115);
        Activity activity = Robolectric.buildActivity(LoginAccountActivity.class, intent).setup().get();
        EditText password = activity.findViewById(R.id.login_pwd);
        password.setText("secret123");
        // With only the password filled in, the button stays disabled.
        assertFalse(activity.findViewById(R.id.login_btn).isEnabled());
        // Masking keeps only the variation bits, since the input type also carries the class bits.
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType() & InputType.TYPE_MASK_VARIATION);
        activity.findViewById(R.id.checkBox_show_pwd).performClick();
        // Once the box is ticked, the whole type is plain text with no password variation left.
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
        ((EditText) activity.findViewById(R.id.login_email)).setText("a@b.com");
        // Both boxes now hold text, which is what enables the button.
        assertTrue(activity.findViewById(R.id.login_btn).isEnabled());
    }
}
